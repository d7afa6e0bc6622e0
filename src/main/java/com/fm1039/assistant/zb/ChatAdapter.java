/*
 * Fills each chat row from a ChatMsg and turns face codes in the content into inline images.
 * withFaces casts the inflater's context to MmsPlayerActivity to read its ICONS table, so the
 * adapter must be built with that activity's inflater. A single SimpleDateFormat formats every
 * row's time.
 */
package com.fm1039.assistant.zb;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.bean.ChatMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of the chat room: sender, time and text, with the face codes :em01 to :em15 drawn as the
 * MmsPlayerActivity.ICONS images.
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Matches ":em" followed by exactly two digits: ":em7" is not matched, and in ":em123" only
	 * ":em12" is matched, leaving "3" as text.
	 */
	private static final Pattern FACE = Pattern.compile(":em(\\d\\d)");
	private LayoutInflater inflater;
	private ArrayList<ChatMsg> list;
	/**
	 * Month-day and time with no year, e.g. 03-05 14:07:09.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");

	public ChatAdapter(LayoutInflater inflater, ArrayList<ChatMsg> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsg item = list.get(position);
		View view = convertView != null ? convertView : inflater.inflate(R.layout.layout_chat_item, parent, false);
		((TextView) view.findViewById(R.id.text_chat_name)).setText(item.getSendername());
		((TextView) view.findViewById(R.id.text_chat_time)).setText(format.format(new Date(item.getSendTime())));
		((TextView) view.findViewById(R.id.text_chat_content)).setText(withFaces(String.valueOf(item.getContent())));
		return view;
	}

	private CharSequence withFaces(String content) {
		// Throws ClassCastException if the inflater came from any other context.
		int[] icons = ((MmsPlayerActivity) inflater.getContext()).ICONS;
		int size = Constant.dip2px(inflater.getContext(), 24);
		SpannableString ss = new SpannableString(content);
		Matcher m = FACE.matcher(content);
		while (m.find()) {
			// Codes are one-based: ":em01" picks icons[0]. ":em00", or a number above
			// icons.length, is left as plain text.
			int n = Integer.parseInt(m.group(1));
			if (n < 1 || n > icons.length) continue;
			Drawable d = inflater.getContext().getResources().getDrawable(icons[n - 1]);
			// A 24dp square; at density 2.0, dip2px gives 48 pixels per side.
			d.setBounds(0, 0, size, size);
			// The span covers exactly the matched code, e.g. the five characters of ":em03", which
			// the image replaces on screen.
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
