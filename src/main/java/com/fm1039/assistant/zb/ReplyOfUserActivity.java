/*
 * Lists the replies to the logged-in user's posts. Without a login, onCreate sends the user to
 * LoginActivity; otherwise it starts TaskLoadReplys with MmsPlayerActivity.ONLINE_USER. The task
 * fetches the replies in the background, and onPostExecute keeps each reply's JSON in replys,
 * which ReplyAdapter draws and onItemClick reads by position. After a load that returns replies,
 * the first reply's rid is stored as that user's last seen, the main screen's tickOfWeibo is set
 * and notification 0 is cancelled.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看回复: the replies to the logged-in user's posts, newest first. Loading them marks the newest
 * seen, so the 查看回复 count and its notification clear; a reply opens its post's replies.
 */
public class ReplyOfUserActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {
	private ListView listReply;
	private ProgressBar pbReply;
	private TextView textNone;
	/**
	 * Raw reply objects in server order; index 0 is taken as the newest when the replies are
	 * marked seen.
	 */
	private ArrayList<JSONObject> replys = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened from an old notification after logging out: the login comes first.
		if (MmsPlayerActivity.ONLINE_USER == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// The return skips the layout, so no view field is set on this path.
			return;
		}
		setContentView(R.layout.reply_of_user);
		listReply = (ListView) findViewById(R.id.list_reply);
		pbReply = (ProgressBar) findViewById(R.id.pb_reply);
		textNone = (TextView) findViewById(R.id.text_reply_none);
		findViewById(R.id.button_back).setOnTouchListener(this);
		listReply.setOnItemClickListener(this);
		new TaskLoadReplys().execute(MmsPlayerActivity.ONLINE_USER);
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
		if (v.getId() == R.id.button_back) finish();
	}

	/**
	 * Returning false leaves the event unconsumed for any click listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.image_button_back_hd);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(R.drawable.image_button_back);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AddReplysActivity.class);
		// The extra carries the reply's tid field under TID; an object without that field gives an
		// empty string.
		intent.putExtra("TID", replys.get(position).optString("tid"));
		startActivity(intent);
	}

	private class TaskLoadReplys extends AsyncTask<User, Void, String> {
		/**
		 * Kept from doInBackground so onPostExecute can store the seen mark under the same user's
		 * name.
		 */
		private User user;

		@Override
		protected void onPreExecute() {
			pbReply.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(User... params) {
			user = params[0];
			return Api.getReplysOfUser(user);
		}

		@Override
		protected void onPostExecute(String result) {
			pbReply.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(result);
				// A false status shows the server's msg, which is empty if absent, and leaves the
				// adapter unset.
				if (!object.getBoolean("status")) {
					Toast.makeText(ReplyOfUserActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray list = object.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) replys.add(list.getJSONObject(i));
			} catch (Exception e) {
				Toast.makeText(ReplyOfUserActivity.this, "亲，网络不给力啊，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			listReply.setAdapter(new ReplyAdapter());
			// textNone becomes visible only when the parse succeeded and the list came back empty.
			textNone.setVisibility(replys.isEmpty() ? View.VISIBLE : View.GONE);
			if (replys.size() > 0) {
				// The newest reply is now seen: the heartbeat's next check counts none and clears the
				// button, and the notification goes.
				TaskCheckNewReply.LastVisitReplyByName.setLastTID(user.getUsername(), replys.get(0).optString("rid"));
				MmsPlayerActivity.INSTANCE.tickOfWeibo = Integer.MAX_VALUE - 1000;
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
			}
		}
	}

	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads replys at draw time; the adapter is set only after the list is complete, so it
			// needs no change notice.
			return replys.size();
		}

		@Override
		public Object getItem(int position) {
			return replys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row has every field set again below, so no row keeps a previous reply's
			// text.
			if (convertView == null) convertView = View.inflate(ReplyOfUserActivity.this, R.layout.layout_reply_item, null);
			JSONObject reply = replys.get(position);
			((TextView) convertView.findViewById(R.id.text_reply_name)).setText(reply.optString("username"));
			((TextView) convertView.findViewById(R.id.text_reply_time)).setText(reply.optString("dateline"));
			((TextView) convertView.findViewById(R.id.text_reply_content)).setText(reply.optString("content"));
			((TextView) convertView.findViewById(R.id.text_reply_topic))
					.setText(String.format("回复我的：%s", reply.optString("topic")));
			return convertView;
		}
	}
}
