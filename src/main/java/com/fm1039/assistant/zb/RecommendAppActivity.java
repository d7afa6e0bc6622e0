/*
 * Shows the server's recommended apps in a two-line list and opens a tapped app's address in
 * whatever handles it. onCreate wires the views and starts TaskLoadApps, which fetches the list in
 * the background. onPostExecute parses the reply into apps, the name, description and url maps
 * that the adapter shows and onItemClick reads, so a row's position indexes the same map. The back
 * button swaps its background while pressed and closes the screen.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐应用: the server's recommended apps; tapping one opens its address.
 */
public final class RecommendAppActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	private ListView listApp;
	private ProgressBar pbApp;
	/**
	 * Rows in server order, filled only by onPostExecute, so the list is empty until the load ends
	 * and stays empty when it fails.
	 */
	private ArrayList<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnTouchListener(this);
		buttonBack.setOnClickListener(this);
		listApp = (ListView) findViewById(R.id.list_recommend_app);
		pbApp = (ProgressBar) findViewById(R.id.pb_recommend_app);
		listApp.setOnItemClickListener(this);
		new TaskLoadApps().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The url is read from the same map the tapped row shows, and a row exists only after its
		// map was added, so the position is always in range.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).get("url"))));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false below leaves the event unconsumed, so the tap still reaches onClick.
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

	private class TaskLoadApps extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return Api.getRecommendApps();
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner hides whatever the outcome of the parse below.
			pbApp.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(result);
				// A false status adds nothing and shows no message, and the list is then set
				// empty.
				if (object.getBoolean("status")) {
					JSONArray list = object.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						HashMap<String, String> app = new HashMap<String, String>();
						app.put("name", list.getJSONObject(i).getString("name"));
						app.put("description", list.getJSONObject(i).getString("description"));
						app.put("url", list.getJSONObject(i).getString("url"));
						apps.add(app);
					}
				}
			} catch (Exception e) {
				Toast.makeText(RecommendAppActivity.this, "获取推荐应用失败", Toast.LENGTH_SHORT).show();
			}
			listApp.setAdapter(new SimpleAdapter(RecommendAppActivity.this, apps, android.R.layout.simple_list_item_2,
					new String[] { "name", "description" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
