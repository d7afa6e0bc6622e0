/*
 * Shows recent radio traffic reports in a list and loads them when the screen opens and on each
 * refresh. A background task fetches entries newer than the last seen ID and merges them with
 * stored entries from the past day. It saves the merged JSON and the new last ID back into
 * TaskCheckNewRadioTraffic.LastVisitRadioTraffic, then binds the merged list to the ListView
 * through the inner adapter. Touch listeners only swap pressed and normal button images, while
 * actions go through onClick. The hardware back key takes the same path as the back button.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RadioTrafficActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	private RelativeLayout layoutRootFrame;
	private Button buttonBack;
	private Button buttonTrafficMap;
	private Button buttonRefresh;
	
	ListView listRadioTraffic;
	ProgressBar pbRadioTraffic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_traffic);
		layoutRootFrame = (RelativeLayout) findViewById(R.id.layout_root_frame);
		buttonBack = (Button) findViewById(R.id.button_back);
		buttonTrafficMap = (Button) findViewById(R.id.button_traffic_map);
		buttonRefresh = (Button)findViewById(R.id.button_refresh_rect);
		listRadioTraffic=(ListView)findViewById(R.id.list_radio_traffic);
		pbRadioTraffic=(ProgressBar)findViewById(R.id.pb_radio_traffic);
		
		final ThemeManager m = ThemeManager.getInstance(this);
		if (m.isSystem()) {
			layoutRootFrame.setBackgroundResource(m.getSystemTheme());
		} else {
			// The custom theme drawable is fetched in a posted Runnable, so it is applied after
			// onCreate returns; a null drawable falls back to the blue theme image.
			layoutRootFrame.post(new Runnable() {
				public void run() {
					Drawable d = m.getCustomTheme(RadioTrafficActivity.this);
					if (d == null) {
						layoutRootFrame.setBackgroundResource(R.drawable.image_theme_bg_blue);
					} else {
						layoutRootFrame.setBackgroundDrawable(d);
					}
				}
			});
		}
		buttonBack.setOnTouchListener(this);
		buttonRefresh.setOnTouchListener(this);
		
		// Runs the refresh branch directly so the list starts loading as soon as the screen opens.
		onClick(buttonRefresh);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.button_back:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.image_button_back_hd);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.image_button_back);
				break;
			default:
				break;
			}
			break;
		case R.id.button_traffic_map:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.image_button_traffic_map_hd);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.image_button_traffic_map);
				break;
			default:
				break;
			}
			break;
		case R.id.button_refresh_rect:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.image_button_refresh_rect_hd);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.image_button_refresh_rect);
				break;
			default:
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still does its normal click
		// handling after the image swap.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.ib_road_traffic_map: case R.id.button_traffic_map:
			Intent intent=new Intent(RadioTrafficActivity.this, TrafficMapActivity.class);
			// -1 is passed as the topic index when the map is opened from this screen.
			intent.putExtra("TOPIC_INDEX",-1);
			startActivity(intent);
			break;
		case R.id.button_refresh_rect:
			// Requests only entries after the last ID saved by a previous load.
			new TaskLoadRadioTrafficList().execute(TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getLastID());
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// The search key is swallowed: result stays true and nothing else happens.
			break;
		case KeyEvent.KEYCODE_BACK:
			onClick(buttonBack);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	protected void onResume() {
		super.onResume();
		// 百度统计
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
	}
	
	private class RadioTrafficItem {
		private int lkid;
		private String content;
		private String addtime;
		
		public RadioTrafficItem(int id,String content,String time) {
			lkid=id;
			// Content arrives URL-encoded and is decoded once here; for example "a+b%2Cc" becomes
			// "a b,c".
			this.content=URLDecoder.decode(content);
			addtime=time;
		}
		
		public int getID() {
			return lkid;
		}
		
		public String getContent() {
			return content;
		}
		
		public String getTime() {
			return addtime; 
		}
	}
	
	private class TaskLoadRadioTrafficList extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			pbRadioTraffic.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread; the raw JSON text is handed to onPostExecute.
			return Api.getRadioTrafficList(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pbRadioTraffic.setVisibility(View.INVISIBLE);
			// Stays empty on any failure, and in that case the current adapter is left in place
			// below.
			ArrayList<RadioTrafficItem> list = new ArrayList<RadioTrafficItem>();
			try {
				JSONObject object=new JSONObject(result);
				if(object.getBoolean("status")){
					// Previously saved entries, read back from the stored JSON array text.
					JSONArray oldList=new JSONArray(TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getData());
					JSONArray newList=object.getJSONArray("list");
					// Old entries are written after the fresh ones at index offset+i; e.g. with 3
					// fresh and 2 old entries, the old ones go to positions 3 and 4.
					int offset=newList.length();
					Date d=new Date();
					for(int i=0;i<oldList.length();i++){
						String strTime=oldList.getJSONObject(i).getString("addtime");
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date=sdf.parse(strTime);
						// Keeps only stored items added within the last day (24 hours);
						// for example, one added 25 hours ago is dropped.
						if(date.getTime()+DateUtils.DAY_IN_MILLIS>d.getTime()){  //一天以内的消息记录才做为保存项
							newList.put(offset+i, oldList.getJSONObject(i));
						}
					}
					// The merged array is saved before the rows are built, so the next load starts
					// from it.
					TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setData(newList.toString());
					// Element 0 is taken as the newest ID. If the merged array is empty this
					// throws, the catch below handles it and nothing new is shown.
					TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setLastID(newList.getJSONObject(0).getInt("lkid"));
					TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setLastDay(TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getDay());
					MmsPlayerActivity.INSTANCE.tickOfWeibo=Integer.MAX_VALUE-1000;
					for(int i=0;i<newList.length();i++){
						JSONObject item=newList.getJSONObject(i);
						list.add(new RadioTrafficItem(item.getInt("lkid"), item.getString("content"), item.getString("addtime")));
					}
				}
			} catch (Exception e) {
				// Any failure, such as bad JSON, an unparseable addtime or a missing field, is
				// only logged; state already saved above is kept.
				e.printStackTrace();
			}
			// An empty result keeps the previous rows instead of clearing the list.
			if(list.size() > 0){
				listRadioTraffic.setAdapter(new RadioTrafficAdapter(list));
			}
		}
	}
	
	private class RadioTrafficAdapter extends BaseAdapter {
		private ArrayList<RadioTrafficItem> list;
		
		public RadioTrafficAdapter(ArrayList<RadioTrafficItem> list) {
			this.list=list;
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
			RadioTrafficItem item = list.get(position);
			// Recycled rows are reused, and both text fields are overwritten each time so no stale
			// text remains.
			if (convertView == null) {
				convertView = View.inflate(RadioTrafficActivity.this,R.layout.layout_radio_traffic_item, null);
			}
			TextView content = ((TextView) convertView.findViewById(R.id.text_radio_traffic_item_content));
			content.setText(item.getContent());
			TextView time = ((TextView) convertView.findViewById(R.id.text_radio_traffic_item_time));
			// The time is shown after a fixed publish-time label.
			time.setText(String.format("发布时间：%s", item.getTime()));
			
			return convertView;
		}
		
	}
}
