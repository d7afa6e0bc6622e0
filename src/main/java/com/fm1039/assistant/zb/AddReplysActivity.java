/*
 * Lists the replies of the post whose id arrives as the TID extra and lets the logged-in user add
 * one. TaskLoadReplys fetches the replies off the main thread, parseReplys turns them into maps
 * keyed by REPLY_KEYS, and replysAdapter binds them to rows. Sending needs
 * MmsPlayerActivity.ONLINE_USER; without it the login screen opens instead. A kept reply clears
 * the box and reloads the whole list.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The replies of one post (TID), and a reply of the logged-in user. */
public class AddReplysActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * REPLY_KEYS and REPLY_VIEWS are parallel: the key at index i fills the view at index i, so
	 * the two must change together and keep the same length.
	 */
	static final String[] REPLY_KEYS = { "username", "dateline", "content" };
	static final int[] REPLY_VIEWS = { R.id.text_add_reply_nickname, R.id.text_add_reply_dateline, R.id.text_add_reply_content };

	private String tid;
	private ListView listReplys;
	private ProgressBar pbReplys;
	private TextView textNone;
	private EditText editContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_replys);
		// tid is read once here and used by both tasks; with no TID extra it stays null, and
		// Api.encode sends null as an empty value.
		tid = getIntent().getStringExtra("TID");
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		buttonBack.setOnTouchListener(this);
		findViewById(R.id.button_reply_send).setOnClickListener(this);
		listReplys = (ListView) findViewById(R.id.list_replys);
		pbReplys = (ProgressBar) findViewById(R.id.pb_replys);
		textNone = (TextView) findViewById(R.id.text_replys_none);
		editContent = (EditText) findViewById(R.id.edit_reply_content);
		new TaskLoadReplys().execute();
	}

	/** The replies in the server's answer, for a list of layout_add_reply_item rows. */
	static ArrayList<HashMap<String, String>> parseReplys(String result) throws Exception {
		ArrayList<HashMap<String, String>> replys = new ArrayList<HashMap<String, String>>();
		// An answer without a list array, such as the one from a failed request, throws here and
		// the caller shows the load failure. getString also throws when any item lacks one of the
		// keys, so one bad item fails the whole list.
		JSONArray list = new JSONObject(result).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			HashMap<String, String> reply = new HashMap<String, String>();
			for (String key : REPLY_KEYS) reply.put(key, list.getJSONObject(i).getString(key));
			replys.add(reply);
		}
		return replys;
	}

	/** Rows of replies, with the faces of their text shown as pictures. */
	static SimpleAdapter replysAdapter(final Context context, ArrayList<HashMap<String, String>> replys) {
		return new SimpleAdapter(context, replys, R.layout.layout_add_reply_item, REPLY_KEYS, REPLY_VIEWS) {
			@Override
			public void setViewText(TextView v, String text) {
				// Every bound text goes through replaceTextToFace, so the name and the dateline
				// are converted as well as the content.
				v.setText(PublicDate.replaceTextToFace(context, text));
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_reply_send:
			if (MmsPlayerActivity.ONLINE_USER == null) {
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else if (editContent.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.string_reply_empty, Toast.LENGTH_SHORT).show();
			} else {
				new TaskAddReply().execute(editContent.getText().toString());
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.image_button_back_hd);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(R.drawable.image_button_back);
		}
		return false;
	}

	final class TaskLoadReplys extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			pbReplys.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return Api.getReplys(tid);
		}

		@Override
		protected void onPostExecute(String result) {
			pbReplys.setVisibility(View.GONE);
			try {
				ArrayList<HashMap<String, String>> replys = parseReplys(result);
				listReplys.setAdapter(replysAdapter(AddReplysActivity.this, replys));
				textNone.setVisibility(replys.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				Toast.makeText(AddReplysActivity.this, R.string.string_load_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	final class TaskAddReply extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// An answer that isn't JSON with a boolean status, such as one from a failed
				// request, lands in the catch and gives the generic failure text; {"status":false}
				// with no msg gives that same text.
				JSONObject object = new JSONObject(Api.addReply(MmsPlayerActivity.ONLINE_USER, tid, params[0]));
				// null when the reply is kept, otherwise the reason
				return object.getBoolean("status") ? null : object.optString("msg", getString(R.string.string_reply_failure));
			} catch (Exception e) {
				return getString(R.string.string_reply_failure);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result is the message to show, and the box keeps its text so the user can
			// send it again.
			if (result != null) {
				Toast.makeText(AddReplysActivity.this, result, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(AddReplysActivity.this, R.string.string_reply_success, Toast.LENGTH_SHORT).show();
			editContent.setText("");
			// A new task is needed because an AsyncTask instance runs only once; the reload shows
			// the new reply once the server lists it.
			new TaskLoadReplys().execute();
		}
	}
}
