/*
 * Fetches the bulletins for the logged-in user in the background, or sends an empty name when no
 * one is logged in, and stores them through BulletinManager. It then lists what the manager holds
 * in two-line rows and marks them all read. Because the rows come from the stored copy, a failed
 * fetch still shows the bulletins kept from an earlier load.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告信息: loads the server's bulletins into BulletinManager, shows the ones it keeps and marks
 * them read.
 */
public final class BulletinActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private ListView listBulletin;
	private ProgressBar pbBulletin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnTouchListener(this);
		buttonBack.setOnClickListener(this);
		listBulletin = (ListView) findViewById(R.id.list_bulletin);
		pbBulletin = (ProgressBar) findViewById(R.id.pb_bulletin);
		new TaskLoadBulletinList().execute();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.drawable.image_button_back_hd);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource(R.drawable.image_button_back);
			break;
		}
		return false;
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

	private class TaskLoadBulletinList extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// insert keeps the list only when the answer parses with status true, so any other
			// answer leaves the stored list unchanged.
			BulletinManager.getInstance(BulletinActivity.this).insert(Api.getBulletin(MmsPlayerActivity.ONLINE_USER));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pbBulletin.setVisibility(View.GONE);
			BulletinManager manager = BulletinManager.getInstance(BulletinActivity.this);
			JSONArray list = manager.getList();
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject bulletin = list.optJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", bulletin.optString("title"));
				// The title fills text1, and text2 holds the dateline on its first line with the
				// content below it.
				item.put("content", String.format("%s\n%s", bulletin.optString("dateline"), bulletin.optString("content")));
				items.add(item);
			}
			listBulletin.setAdapter(new SimpleAdapter(BulletinActivity.this, items, android.R.layout.simple_list_item_2,
					new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			// Marking happens after the rows are built, so hasNew stays false until the stored
			// list gains an id not in the read set; ids read earlier remain in that set.
			manager.setAllRead();
		}
	}
}
