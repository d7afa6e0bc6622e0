/*
 * Shows one tag's posts in a list that can switch between five sources. Each source is a
 * TaskLoadList run with a list code; the nearby source first starts a Baidu location request and
 * runs its task only from onLocationChanged. The task fetches the raw answer and sends mine and
 * friends' to the login screen when that answer is empty. Otherwise it parses with a fresh
 * MmsPlayerActivity and replaces the WeiboAdapter, stopping the old adapter's playback first.
 * WeiboItem is the parcelable post that TrafficMapSingleActivity reads from its intent.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.util.ArrayList;

/**
 * The post list of one tag (WEIBO_TAG), opened from the traffic page. It opens on all the tag's
 * posts, newest first; the chooser (WeiboChooseDialog) switches to mine, friends', nearby or fire
 * posts through instance. The lists are parsed by the main screen's parsers.
 */
public class WeiboActivity extends Activity implements View.OnClickListener, View.OnTouchListener, LocationListener {
	/**
	 * Holds the screen made last. onDestroy clears it only when no newer screen has taken its
	 * place.
	 */
	public static WeiboActivity instance;
	/**
	 * Number of posts asked of the server for each list.
	 */
	private static final int COUNT = 10;
	/**
	 * Codes that pick TaskLoadList's request and parser; LIST_ALL is the default case of both.
	 */
	private static final int LIST_ALL = 0, LIST_ME = 1, LIST_FRIEND = 2, LIST_NEARBY = 3, LIST_FIRE = 4;

	private String stringTag;
	private int topicIndex;
	private Button buttonAll;
	private ListView listWeibo;
	private ProgressBar pbWeibo;
	private WeiboAdapter adapter;
	private BMapManager mapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo);
		instance = this;
		stringTag = getIntent().getStringExtra("WEIBO_TAG");
		// -1 when the intent has no TOPIC_INDEX. It is only passed on to the map screen.
		topicIndex = getIntent().getIntExtra("TOPIC_INDEX", -1);
		((TextView) findViewById(R.id.text_top_content)).setText(stringTag);
		buttonAll = (Button) findViewById(R.id.button_all);
		listWeibo = (ListView) findViewById(R.id.list_weibo);
		pbWeibo = (ProgressBar) findViewById(R.id.pb_weibo);
		findViewById(R.id.button_back).setOnTouchListener(this);
		findViewById(R.id.button_traffic_map).setOnTouchListener(this);
		// The screen always opens on the all list.
		showAllWeibo();
	}

	@Override
	protected void onDestroy() {
		// Stops any playback the adapter has running and drops the location request, so neither
		// outlives the screen.
		if (adapter != null) adapter.stopPlayTask();
		stopLocation();
		// The check keeps a newer WeiboActivity's reference when an older one is destroyed after
		// it.
		if (instance == this) instance = null;
		super.onDestroy();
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
		case R.id.button_all:
			startActivity(new Intent(this, WeiboChooseDialog.class));
			break;
		case R.id.button_traffic_map:
			Intent intent = new Intent(this, TrafficMapActivity.class);
			// The tag goes along, so the map shows the same posts as this list, limited to those
			// with a position.
			intent.putExtra("TOPIC_INDEX", topicIndex);
			intent.putExtra("SEARCH_TAG", stringTag);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
		// ACTION_CANCEL counts as an up, so the image resets when the touch slides off the button.
		boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
		if (v.getId() == R.id.button_back) {
			if (down) v.setBackgroundResource(R.drawable.image_button_back_hd);
			else if (up) v.setBackgroundResource(R.drawable.image_button_back);
		} else if (v.getId() == R.id.button_traffic_map) {
			if (down) v.setBackgroundResource(R.drawable.image_button_traffic_map_hd);
			else if (up) v.setBackgroundResource(R.drawable.image_button_traffic_map);
		}
		// False leaves the event to the click handling.
		return false;
	}

	public void showAllWeibo() {
		// Each show method swaps the chooser button's image to mark the chosen source before it
		// loads.
		buttonAll.setBackgroundResource(R.drawable.image_weibo_all_selector);
		new TaskLoadList(LIST_ALL, null).execute();
	}

	public void showMeWeibo() {
		buttonAll.setBackgroundResource(R.drawable.image_weibo_me_selector);
		new TaskLoadList(LIST_ME, null).execute();
	}

	public void showFriendWeibo() {
		buttonAll.setBackgroundResource(R.drawable.image_weibo_friend_selector);
		new TaskLoadList(LIST_FRIEND, null).execute();
	}

	/** Waits for a location fix; the load starts in onLocationChanged. */
	public void showNearbyWeibo() {
		buttonAll.setBackgroundResource(R.drawable.image_weibo_nearby_selector);
		// Dropping any earlier request first keeps a single BMapManager alive, even when nearby is
		// chosen twice in a row.
		stopLocation();
		mapManager = new BMapManager(this);
		mapManager.init(PublicDate.baiduMapKey, null);
		mapManager.start();
		mapManager.getLocationManager().enableProvider(1);
		mapManager.getLocationManager().requestLocationUpdates(this);
	}

	public void showFireWeibo() {
		buttonAll.setBackgroundResource(R.drawable.image_weibo_fire_selector);
		new TaskLoadList(LIST_FIRE, null).execute();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stopping at the first callback makes this a one-fix request. A null location gets only
		// the failure toast and no load.
		stopLocation();
		if (location != null) {
			new TaskLoadList(LIST_NEARBY, location).execute();
		} else {
			Toast.makeText(this, "获取位置失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopLocation() {
		if (mapManager != null) {
			mapManager.getLocationManager().removeUpdates(this);
			mapManager.stop();
			mapManager = null;
		}
	}

	/**
	 * One task per show call. When tasks overlap, whichever finishes last sets the adapter.
	 */
	private final class TaskLoadList extends AsyncTask<Void, Void, String> {
		private final int list;
		/**
		 * Set only for LIST_NEARBY and null for every other list.
		 */
		private final Location location;

		TaskLoadList(int list, Location location) {
			this.list = list;
			this.location = location;
		}

		@Override
		protected void onPreExecute() {
			pbWeibo.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			User user = MmsPlayerActivity.ONLINE_USER;
			switch (list) {
			case LIST_ME:
				// An empty string without a logged-in user or uid is the signal onPostExecute
				// turns into the login screen.
				return user == null || TextUtils.isEmpty(user.getUid()) ? "" : Api.getWeiboCheckByUid(stringTag, user.getUid(), COUNT);
			case LIST_FRIEND:
				// Only a missing user gives the empty string here; the uid is not checked.
				return user == null ? "" : Api.getWeiboByFriends(stringTag, user, COUNT);
			case LIST_NEARBY:
				return Api.getWeiboListByTag(stringTag, COUNT, location);
			case LIST_FIRE:
				// The fire and tag lists need no login, and user is passed along even when it is
				// null.
				return Api.getWeiboByFire(stringTag, user, COUNT, 1);
			default:
				return Api.getWeiboListByTag(stringTag, COUNT);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pbWeibo.setVisibility(View.GONE);
			// A screen closed while the task ran opens no login screen and sets no adapter.
			if (isFinishing()) return;
			// Mine and friends' need a login, as on the main screen.
			if (TextUtils.isEmpty(result) && (list == LIST_ME || list == LIST_FRIEND)) {
				// An empty answer for mine or friends' never reaches a parser.
				startActivity(new Intent(WeiboActivity.this, LoginActivity.class));
				return;
			}
			// main is used only to move the heartbeat tick below; parsing doesn't touch it.
			MmsPlayerActivity main = MmsPlayerActivity.INSTANCE;
			// The main screen's parsers keep its 发现 paging state in their fields: parse with a
			// fresh instance, so that the 发现 tab pages on as before.
			MmsPlayerActivity parser = new MmsPlayerActivity();
			ArrayList<WeiboItem> items = new ArrayList<WeiboItem>();
			try {
				if (list == LIST_FRIEND) {
					parser.parserFriendAllWeibo(result, items);
				} else if (list == LIST_NEARBY) {
					// The nearby parser reads the fix from the parser's loc field, so loc has to
					// be set before the call.
					parser.loc = location;
					parser.parserNearbyWeibo(result, items);
				} else if (list == LIST_FIRE) {
					parser.parserFireWeibo(result, items);
				} else {
					// LIST_ALL and LIST_ME both go through parserAllWeibo.
					parser.parserAllWeibo(result, items);
				}
			} catch (Exception e) {
				// Any parse error shows this toast and leaves the previous adapter and list on
				// screen.
				Toast.makeText(WeiboActivity.this, "还没有新的数据，赶快发一个吧^^", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a non-empty all list marks the tag as seen, taking the first item as the
			// newest.
			if (list == LIST_ALL && items.size() > 0) {
				// The newest post of the tag is now seen; the next heartbeat tick rechecks the count.
				TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID(stringTag, items.get(0).getTID());
				main.tickOfWeibo = Integer.MAX_VALUE - 1000;
			}
			// The old adapter's playback is stopped before it is replaced, so audio doesn't go on
			// for a list that is no longer shown.
			if (adapter != null) adapter.stopPlayTask();
			// The fourth argument is false only for the nearby list.
			adapter = new WeiboAdapter(WeiboActivity.this, items, stringTag, list != LIST_NEARBY, (App) getApplication());
			listWeibo.setAdapter(adapter);
		}
	}

	/**
	 * One post as the server's lists give it. Posts order by distance (nearest first) and then by
	 * tid, newest first, so a TreeSet keeps every post of the nearby list.
	 */
	public static class WeiboItem implements Parcelable, Comparable<WeiboItem> {
		/**
		 * Every field is the server's string as it was given; lastUpdate is "" when the shorter
		 * constructor is used.
		 */
		private String tid, uid, face, nickname, dateline, content, rawContent, image, imageBig, fromString, replys,
				musicId, musicUrl, mapUrl, latitude, longitude, lkType, lkDescription, disStr, timeLong, lastUpdate;

		public WeiboItem(String tid, String uid, String face, String nickname, String dateline, String content,
				String rawContent, String image, String imageBig, String fromString, String replys, String musicId,
				String musicUrl, String mapUrl, String latitude, String longitude, String lkType, String lkDescription,
				String disStr, String timeLong) {
			// The 20-argument form passes on everything with an empty lastUpdate.
			this(tid, uid, face, nickname, dateline, content, rawContent, image, imageBig, fromString, replys, musicId,
					musicUrl, mapUrl, latitude, longitude, lkType, lkDescription, disStr, timeLong, "");
		}

		public WeiboItem(String tid, String uid, String face, String nickname, String dateline, String content,
				String rawContent, String image, String imageBig, String fromString, String replys, String musicId,
				String musicUrl, String mapUrl, String latitude, String longitude, String lkType, String lkDescription,
				String disStr, String timeLong, String lastUpdate) {
			this.tid = tid;
			this.uid = uid;
			this.face = face;
			this.nickname = nickname;
			this.dateline = dateline;
			this.content = content;
			this.rawContent = rawContent;
			this.image = image;
			this.imageBig = imageBig;
			this.fromString = fromString;
			this.replys = replys;
			this.musicId = musicId;
			this.musicUrl = musicUrl;
			this.mapUrl = mapUrl;
			this.latitude = latitude;
			this.longitude = longitude;
			this.lkType = lkType;
			this.lkDescription = lkDescription;
			this.disStr = disStr;
			this.timeLong = timeLong;
			this.lastUpdate = lastUpdate;
		}

		public String getTID() { return tid; }
		public String getUID() { return uid; }
		public String getImageFace() { return face; }
		public String getNickName() { return nickname; }
		public String getDateLine() { return dateline; }
		public String getContent() { return content; }
		public String getRawContent() { return rawContent; }
		public String getImage() { return image; }
		public String getImageBig() { return imageBig; }
		public String getFromString() { return fromString; }
		public String getReplys() { return replys; }
		public String getMusicID() { return musicId; }
		public String getMusicUrl() { return musicUrl; }
		public String getMapUrl() { return mapUrl; }
		public String getLatitude() { return latitude; }
		public String getLongitude() { return longitude; }
		public String getDisStr() { return disStr; }
		public String getmTimeLong() { return timeLong; }

		/** The road status of a road condition post (lktype 1, 2, 3), or "" for other posts. */
		public String getLK1() {
			// Any other lktype, null included, gives "".
			return "1".equals(lkType) ? "畅通" : "2".equals(lkType) ? "缓慢" : "3".equals(lkType) ? "拥堵" : "";
		}

		/** The road condition post's description. */
		public String getLK2() {
			return lkDescription;
		}

		@Override
		public int compareTo(WeiboItem another) {
			// Nearest first: for example, "120" sorts before "850". A missing or non-numeric
			// distance counts as Double.MAX_VALUE, so such posts go last.
			int c = Double.compare(distance(this), distance(another));
			if (c != 0) return c;
			// Tids compare as text in reverse: of "12" and "11", "12" comes first. Two items with
			// equal distance and tid compare as 0, so a TreeSet keeps only one of them.
			return another.tid.compareTo(tid);
		}

		private static double distance(WeiboItem item) {
			try {
				// A null disStr throws here too and lands in the catch.
				return Double.parseDouble(item.disStr);
			} catch (Exception e) {
				return Double.MAX_VALUE;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// All 21 fields go out as one string array in constructor order. createFromParcel
			// reads them back by index, so both lists have to change together.
			dest.writeStringArray(new String[] { tid, uid, face, nickname, dateline, content, rawContent, image, imageBig,
					fromString, replys, musicId, musicUrl, mapUrl, latitude, longitude, lkType, lkDescription, disStr,
					timeLong, lastUpdate });
		}

		public static final Parcelable.Creator<WeiboItem> CREATOR = new Parcelable.Creator<WeiboItem>() {
			@Override
			public WeiboItem createFromParcel(Parcel source) {
				String[] s = source.createStringArray();
				// Indexes 0 to 20 follow the order writeToParcel writes.
				return new WeiboItem(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12],
						s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20]);
			}

			@Override
			public WeiboItem[] newArray(int size) {
				// Array of the given size with every slot null, as the Creator contract expects.
				return new WeiboItem[size];
			}
		};
	}
}
