/*
 * Builds one user's page from the intent extras in onCreate and starts a single TaskLoadUserWeibo.
 * That task fetches the first page of the user's posts and parses it through
 * MmsPlayerActivity.INSTANCE into WeiboItem rows. The follow and fans buttons both open
 * CpeopleRelacionActivity and differ only in FORWARD_FLAG. The adapter field is set only after a
 * successful parse, and onPause uses it to stop a playing voice.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.ui.CpeopleRelacionActivity;

import java.util.ArrayList;

/**
 * One user's page (extras WEIBO_USER_ID, WEIBO_USER_FACE, WEIBO_USER_NICKNAME): face, name, 关注 and
 * 粉丝, and the user's posts as WeiboAdapter rows.
 */
public class WeiboOfUserActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Read from the intent in onCreate and passed on unchanged to the relations screen.
	 */
	private String uid, nickname;
	private ListView listWeibo;
	private View pb;
	/**
	 * Stays null until TaskLoadUserWeibo parses successfully, which is why onPause checks it.
	 */
	private WeiboAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_of_user);
		uid = getIntent().getStringExtra("WEIBO_USER_ID");
		nickname = getIntent().getStringExtra("WEIBO_USER_NICKNAME");
		listWeibo = (ListView) findViewById(R.id.list_user_weibo);
		pb = findViewById(R.id.pb_weibo);
		((TextView) findViewById(R.id.text_top_content)).setText(nickname);
		((TextView) findViewById(R.id.text_user_name)).setText(nickname);
		final ImageView imageFace = (ImageView) findViewById(R.id.image_user_face);
		// The face is set at once if the loader returns a bitmap, otherwise from the callback; its
		// visibility is never changed here.
		Bitmap pic = ((App) getApplication()).IMAGE_LOADER.loadBitmap(getIntent().getStringExtra("WEIBO_USER_FACE"),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						imageFace.setImageBitmap(imageDrawable);
					}
				});
		if (pic != null) imageFace.setImageBitmap(pic);
		findViewById(R.id.button_back).setOnClickListener(this);
		// Only the back button gets this touch listener, because onTouch always swaps in
		// back-button drawables.
		findViewById(R.id.button_back).setOnTouchListener(this);
		findViewById(R.id.button_user_follow).setOnClickListener(this);
		findViewById(R.id.button_user_fans).setOnClickListener(this);
		// Posts load once per creation rather than on resume, so returning to this page does not
		// refresh the list.
		new TaskLoadUserWeibo().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_user_follow:
		case R.id.button_user_fans:
			Intent intent = new Intent(this, CpeopleRelacionActivity.class);
			// For example, tapping fans sends PEOPLE_FANS together with the same user id and
			// nickname.
			intent.putExtra("FORWARD_FLAG", v.getId() == R.id.button_user_follow ? "PEOPLE_FOLLOW" : "PEOPLE_FANS");
			intent.putExtra("WEIBO_USER_ID", uid);
			intent.putExtra("WEIBO_USER_NICKNAME", nickname);
			startActivity(intent);
			break;
		}
	}

	final class TaskLoadUserWeibo extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Always page 1 of the user's posts; this screen loads no further pages.
			return Api.getWeiboByUid(uid, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			pb.setVisibility(View.GONE);
			ArrayList<WeiboActivity.WeiboItem> items = new ArrayList<WeiboActivity.WeiboItem>();
			try {
				// Parsing fills items in place. If it throws, an error toast is shown and the
				// method returns before any adapter is set.
				MmsPlayerActivity.INSTANCE.parserFireWeibo(result, items);
			} catch (Exception e) {
				Toast.makeText(WeiboOfUserActivity.this, "信息更新出错了", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty but valid result still gets an adapter with no rows, after the user is told
			// there are no posts.
			if (items.size() == 0) Toast.makeText(WeiboOfUserActivity.this, "这家伙还没有发过路况", Toast.LENGTH_SHORT).show();
			adapter = new WeiboAdapter(WeiboOfUserActivity.this, items, "", true, (App) getApplication());
			listWeibo.setAdapter(adapter);
		}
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
	protected void onPause() {
		super.onPause();
		// The voice of a post stops when the page is left.
		if (adapter != null) adapter.stopPlayTask();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
