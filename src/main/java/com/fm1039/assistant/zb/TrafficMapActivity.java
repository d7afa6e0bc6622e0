/*
 * Loads a topic's posts that have a position in a background task, parses them with the main
 * screen's fire-list parser and draws them as one ItemizedOverlay of markers. load chooses the
 * source: it fetches by the SEARCH_TAG extra and falls back to 路况直播 when that extra is null or
 * empty. Subclasses override load to feed showPosts directly. Tapping a marker fills the text view
 * with the poster's name and the text, with faces drawn as images. The back button swaps its
 * pressed image on touch and closes the screen on click.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.util.ArrayList;

/**
 * 实时路况: the posts of the topic (SEARCH_TAG; the live traffic topic when there is none) that
 * have a position, as markers on the map; tapping one shows its text.
 */
public class TrafficMapActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private MapView mapView;
	private ProgressBar pbMap;
	private TextView textContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_map);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		buttonBack.setOnTouchListener(this);
		mapView = (MapView) findViewById(R.id.map_view);
		pbMap = (ProgressBar) findViewById(R.id.pb_traffic_map);
		textContent = (TextView) findViewById(R.id.text_traffic_map_content);
		// load runs last, after the views it uses have been found.
		load();
	}

	protected void load() {
		String tag = getIntent().getStringExtra("SEARCH_TAG");
		new TaskLoadMapWeibo().execute(TextUtils.isEmpty(tag) ? "路况直播" : tag);
	}

	/** Puts a marker on each post's place, the first in the middle. */
	protected void showPosts(ArrayList<WeiboActivity.WeiboItem> posts) {
		// Latitude and longitude strings become microdegrees: for example, 39.9 gives 39900000. A
		// position that doesn't parse throws out of showPosts, and the load task turns that into
		// the load failure toast.
		final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		for (WeiboActivity.WeiboItem post : posts) {
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(post.getLatitude()) * 1E6),
					(int) (Double.parseDouble(post.getLongitude()) * 1E6));
			items.add(new OverlayItem(point, post.getNickName(), post.getRawContent()));
		}
		// Clearing first replaces the markers of an earlier call instead of stacking a second
		// overlay on them.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.image_map_marker)) {
			{
				// populate runs in the initializer, after items is already filled, so the overlay
				// has read its size and items before it draws or takes taps.
				populate();
			}

			@Override
			protected OverlayItem createItem(int i) {
				return items.get(i);
			}

			@Override
			public int size() {
				return items.size();
			}

			@Override
			protected boolean onTap(int index) {
				// The tap index is the same as the position in items, because createItem returns
				// items in that order.
				OverlayItem item = items.get(index);
				textContent.setText(TextUtils.concat(item.getTitle(), "：",
						PublicDate.replaceTextToFace(TrafficMapActivity.this, item.getSnippet())));
				textContent.setVisibility(View.VISIBLE);
				return true;
			}
		});
		// With no posts the map keeps its current center, and the zoom is set either way.
		if (!items.isEmpty()) mapView.getController().setCenter(items.get(0).getPoint());
		mapView.getController().setZoom(14);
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
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.image_button_back_hd);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(R.drawable.image_button_back);
		}
		// Returning false leaves the event to the click listener, so the tap still closes the
		// screen.
		return false;
	}

	final class TaskLoadMapWeibo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			pbMap.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return Api.getWeiboMapList(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pbMap.setVisibility(View.GONE);
			try {
				ArrayList<WeiboActivity.WeiboItem> posts = new ArrayList<WeiboActivity.WeiboItem>();
				// A parse error ends in the catch with the map left as it was. An empty list still
				// clears the map before the none toast.
				MmsPlayerActivity.INSTANCE.parserFireWeibo(result, posts);
				showPosts(posts);
				if (posts.isEmpty()) Toast.makeText(TrafficMapActivity.this, R.string.string_traffic_map_none, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(TrafficMapActivity.this, R.string.string_load_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
