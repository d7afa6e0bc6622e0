/*
 * Shows one post passed in as the WEIBO_ITEM parcelable extra. onCreate fills the fixed views
 * once, while TaskLoadReplys fetches the replies again on every onResume and rebuilds the reply
 * rows from the server text. The voice clip is downloaded by TaskLoadVoice into the cache folder
 * and played through the single MediaPlayer this activity owns and releases in onDestroy. Clicks
 * and touches from several views all go through this activity's one onClick and one onTouch, which
 * tell the views apart by id or by identity.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fm1039.assistant.zb.engin.MyMediaPlayer;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/** One post (WEIBO_ITEM): its text, voice clip, picture, map, road status and replies. */
public class WeiboDetailsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private WeiboActivity.WeiboItem item;
	private LinearLayout llReplys;
	private ProgressBar pbReplys;
	private Button buttonPlay, buttonStop;
	/**
	 * Created with the activity and shared by every play and pause; MyMediaPlayer drives it, and
	 * onDestroy releases it.
	 */
	private final MediaPlayer mp = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_details);
		// getExtras() is used without a null check, so opening this screen without any extras
		// throws here.
		item = getIntent().getExtras().getParcelable("WEIBO_ITEM");
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		// The touch listener only swaps the background; because onTouch returns false, the click
		// still reaches onClick.
		buttonBack.setOnTouchListener(this);
		llReplys = (LinearLayout) findViewById(R.id.ll_details_replys);
		pbReplys = (ProgressBar) findViewById(R.id.pb_details_replys);

		((TextView) findViewById(R.id.text_details_nickname)).setText(item.getNickName());
		((TextView) findViewById(R.id.text_details_dateline)).setText(item.getDateLine());
		((TextView) findViewById(R.id.text_details_content)).setText(PublicDate.replaceTextToFace(this, item.getRawContent()));
		Button replys = (Button) findViewById(R.id.button_details_replys);
		// This count comes from the item as passed in; TaskLoadReplys later overwrites it with the
		// number of replies actually loaded.
		replys.setText(getString(R.string.string_details_replys, item.getReplys()));
		replys.setOnClickListener(this);

		buttonPlay = (Button) findViewById(R.id.button_weibo_sound_play_start);
		buttonStop = (Button) findViewById(R.id.button_weibo_sound_play_stop);
		// Play and stop get listeners only when the post has a clip URL; otherwise neither button
		// reacts.
		if (!TextUtils.isEmpty(item.getMusicUrl())) {
			// The clip length from the item followed by the ” mark, e.g. a length of 12 shows as
			// 12”.
			buttonPlay.setText(item.getmTimeLong() + "”");
			buttonPlay.setVisibility(View.VISIBLE);
			buttonPlay.setOnClickListener(this);
			buttonStop.setOnClickListener(this);
			buttonPlay.setOnTouchListener(this);
			buttonStop.setOnTouchListener(this);
		}

		// The road-status block appears only when LK1 is non-empty; 畅通 and 缓慢 each get their own
		// colour and icon, and any other text gets the third (yd) pair.
		if (item.getLK1().length() > 0) {
			findViewById(R.id.ll_details_lk).setVisibility(View.VISIBLE);
			TextView lk = (TextView) findViewById(R.id.text_details_lk);
			ImageView zt = (ImageView) findViewById(R.id.image_details_lk_zt);
			lk.setText(item.getLK1());
			((TextView) findViewById(R.id.text_details_lk_sg)).setText(item.getLK2());
			if (item.getLK1().equals("畅通")) {
				lk.setTextColor(0xFF02AE0A);
				zt.setBackgroundResource(R.drawable.image_icon_weibo_lk_ct);
			} else if (item.getLK1().equals("缓慢")) {
				lk.setTextColor(0xFFFFAC01);
				zt.setBackgroundResource(R.drawable.image_icon_weibo_lk_hm);
			} else {
				lk.setTextColor(0xFFFF0000);
				zt.setBackgroundResource(R.drawable.image_icon_weibo_lk_yd);
			}
		}

		// All three pictures share the application's image loader; showImage makes a view visible
		// only once a bitmap has been set on it.
		App app = (App) getApplication();
		showImage(app, item.getImageFace(), (ImageView) findViewById(R.id.image_details_face));
		showImage(app, item.getImage(), (ImageView) findViewById(R.id.image_details_pic));
		showImage(app, item.getMapUrl(), (ImageView) findViewById(R.id.image_details_map_pic));
		// Both pictures open another screen on click, whether or not their bitmap has loaded.
		findViewById(R.id.image_details_pic).setOnClickListener(this);
		findViewById(R.id.image_details_map_pic).setOnClickListener(this);
	}

	/**
	 * Uses the bitmap at once when loadBitmap returns one; otherwise the loader's callback sets it
	 * later. Either path makes the view visible.
	 */
	private void showImage(App app, String url, final ImageView view) {
		Bitmap bitmap = app.IMAGE_LOADER.loadBitmap(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				view.setImageBitmap(imageDrawable);
				view.setVisibility(View.VISIBLE);
			}
		});
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// also on coming back from the replies, which may hold a new one
		new TaskLoadReplys().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_details_replys:
			// Replies are written on another screen, keyed by the post's TID; coming back runs
			// onResume and so reloads the reply list.
			startActivity(new Intent(this, AddReplysActivity.class).putExtra("TID", item.getTID()));
			break;
		case R.id.image_details_pic:
			// The big-picture screen gets both URLs: the large image and the small one already
			// shown here.
			startActivity(new Intent(this, BigPicActivity.class).putExtra("WEIBO_IMAGE_URL", item.getImageBig())
					.putExtra("WEIBO_IMAGE_URL_SMALL", item.getImage()));
			break;
		case R.id.button_weibo_sound_play_start:
			// Each press starts a new task; a clip already in the cache folder plays without a new
			// download.
			new TaskLoadVoice().execute();
			break;
		case R.id.button_weibo_sound_play_stop:
			MyMediaPlayer.pauseVoice(mp, buttonPlay, buttonStop);
			break;
		case R.id.image_details_map_pic:
			// The map screen receives the whole item, just as this screen did.
			startActivity(new Intent(this, TrafficMapSingleActivity.class).putExtra("WEIBO_ITEM", item));
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Chooses the drawables by view identity: play and stop have their own, and any other view
		// (the back button) gets the back-button images.
		int normal = v == buttonPlay ? R.drawable.image_button_weibo_sound_play_start
				: v == buttonStop ? R.drawable.image_button_weibo_sound_play_stop : R.drawable.image_button_back;
		int pressed = v == buttonPlay ? R.drawable.image_button_weibo_sound_play_start_hd
				: v == buttonStop ? R.drawable.image_button_weibo_sound_play_stop_hd : R.drawable.image_button_back_hd;
		// The pressed look is set on down and the normal look on up or cancel; move events leave
		// the background unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(pressed);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(normal);
		}
		// Returning false leaves the event unconsumed, so the view still performs its click.
		return false;
	}

	/** Fetches the post's voice clip once into a file (a broken one is deleted by the player), then plays it. */
	final class TaskLoadVoice extends AsyncTask<Void, Void, File> {
		@Override
		protected File doInBackground(Void... params) {
			// The file is named by TID, so posts never share a file and a later play of the same
			// post skips the network.
			File file = new File(getCacheDir(), "voice_" + item.getTID());
			if (file.exists()) return file;
			try {
				// The whole clip is read into memory before the file is opened, so a failed
				// download leaves no file behind for the exists() check above to pick up.
				byte[] clip = Api.readAll(new URL(item.getMusicUrl()).openStream());
				OutputStream out = new FileOutputStream(file);
				out.write(clip);
				out.close();
				return file;
			} catch (Exception e) {
				file.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			// A null result means the download or the write failed; the user sees a toast and no
			// playback is tried.
			if (file == null) {
				Toast.makeText(WeiboDetailsActivity.this, "语音下载失败", Toast.LENGTH_SHORT).show();
			} else {
				MyMediaPlayer.playVoice(mp, file, buttonPlay, buttonStop, WeiboDetailsActivity.this);
			}
		}
	}

	/**
	 * Runs on each onResume. It shows the progress bar, fetches the reply text for the post's TID
	 * off the main thread, then replaces the reply rows.
	 */
	final class TaskLoadReplys extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			pbReplys.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return Api.getReplys(item.getTID());
		}

		@Override
		protected void onPostExecute(String result) {
			pbReplys.setVisibility(View.GONE);
			try {
				// Parsing and row building reuse AddReplysActivity's helpers; if parsing throws, a
				// failure toast appears and the previous rows stay.
				SimpleAdapter adapter = AddReplysActivity.replysAdapter(WeiboDetailsActivity.this,
						AddReplysActivity.parseReplys(result));
				// Old rows are cleared first, so repeated onResume calls do not stack duplicates.
				// Each row is built by the adapter straight into the LinearLayout.
				llReplys.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) llReplys.addView(adapter.getView(i, null, llReplys));
				((Button) findViewById(R.id.button_details_replys)).setText(getString(R.string.string_details_replys,
						String.valueOf(adapter.getCount())));
			} catch (Exception e) {
				Toast.makeText(WeiboDetailsActivity.this, R.string.string_load_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
