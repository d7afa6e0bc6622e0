/*
 * Shows MmsPlayerActivity.ONLINE_USER at once, then reloads the profile from the server and
 * replaces ONLINE_USER with the result. Tapping the face opens FacePhotoSetDialog: the camera
 * writes to a fixed file on the storage card, the gallery choice is copied to a file, and
 * onActivityResult hands either file to TaskUploadFace. After an upload, the new face address is
 * written into ONLINE_USER and the view is redrawn. Every path reads ONLINE_USER, so onCreate
 * finishes at once when it is null.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.FacePhotoSetDialog;
import com.fm1039.assistant.zb.engin.LoadingDialog;
import com.fm1039.assistant.zb.engin.PublicDate;
import com.fm1039.assistant.zb.ui.CpeopleRelacionActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * 个人信息: the logged-in user's face, name, signature and counts. 关注 and 粉丝 open the relation
 * lists; a tap on the face changes it (camera or pictures) and uploads it.
 */
public class InfoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Request codes that tell onActivityResult whether a result came from the camera or from the
	 * gallery.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_PICK = 2;
	private ImageView imageFace;
	private TextView textName, textSignature, textTopicCount;
	private Button buttonFollow, buttonFans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		imageFace = (ImageView) findViewById(R.id.image_info_face);
		textName = (TextView) findViewById(R.id.text_info_name);
		textSignature = (TextView) findViewById(R.id.text_info_signature);
		textTopicCount = (TextView) findViewById(R.id.text_info_topic_count);
		buttonFollow = (Button) findViewById(R.id.button_info_follow);
		buttonFans = (Button) findViewById(R.id.button_info_fans);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_back).setOnTouchListener(this);
		imageFace.setOnClickListener(this);
		buttonFollow.setOnClickListener(this);
		buttonFans.setOnClickListener(this);
		// Listeners are already set, but the activity finishes straight away when no user is
		// logged in, so no task starts.
		if (MmsPlayerActivity.ONLINE_USER == null) {
			finish();
			return;
		}
		show(MmsPlayerActivity.ONLINE_USER);
		new TaskLoadInfo().execute(MmsPlayerActivity.ONLINE_USER.getUid());
	}

	private void show(User user) {
		textName.setText(user.getUsername());
		// An empty or null signature shows a fixed placeholder text instead.
		textSignature.setText(TextUtils.isEmpty(user.getSignature()) ? "这家伙很懒！什么也没留下。" : user.getSignature());
		textTopicCount.setText("话题 " + user.getTopicCount());
		buttonFollow.setText("关注 " + user.getFollowCount());
		buttonFans.setText("粉丝 " + user.getFansCount());
		// The loader returns a held bitmap or null, and calls back when the image arrives later.
		Bitmap pic = ((App) getApplication()).IMAGE_LOADER.loadBitmap(user.getFaceUri(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				imageFace.setImageBitmap(imageDrawable);
			}
		});
		if (pic != null) imageFace.setImageBitmap(pic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_info_follow:
		case R.id.button_info_fans:
			Intent intent = new Intent(this, CpeopleRelacionActivity.class);
			// FORWARD_FLAG tells the relation screen which list to show; the user id and name are
			// read from ONLINE_USER at click time.
			intent.putExtra("FORWARD_FLAG", v.getId() == R.id.button_info_follow ? "PEOPLE_FOLLOW" : "PEOPLE_FANS");
			intent.putExtra("WEIBO_USER_ID", MmsPlayerActivity.ONLINE_USER.getUid());
			intent.putExtra("WEIBO_USER_NICKNAME", MmsPlayerActivity.ONLINE_USER.getUsername());
			startActivity(intent);
			break;
		case R.id.image_info_face:
			final FacePhotoSetDialog dialog = new FacePhotoSetDialog(this);
			dialog.btFacePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog is dismissed first; the camera then writes to photoFile(), and
					// onActivityResult checks that same file.
					PhotoCapture.getInstance().capture(InfoActivity.this, REQUEST_CAPTURE, photoFile());
				}
			});
			dialog.btFacePic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					PhotoCapture.getInstance().pick(InfoActivity.this, REQUEST_PICK);
				}
			});
			dialog.show();
			break;
		}
	}

	private File photoFile() {
		// A fixed name in the storage card folder, so each capture overwrites the previous one.
		return new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped without a message; only RESULT_OK reaches the
		// upload or the failure toast.
		if (resultCode != RESULT_OK) return;
		File file = null;
		// A capture counts only if the file now exists, and a pick only if it returned a Uri; a
		// null from copy ends in the same failure toast.
		if (requestCode == REQUEST_CAPTURE && photoFile().exists()) {
			file = photoFile();
		} else if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
			file = PhotoCapture.getInstance().copy(this, data.getData());
		}
		if (file == null) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
		} else {
			new TaskUploadFace().execute(file);
		}
	}

	/** The user's current counts from the server (kept in ONLINE_USER with its password). */
	final class TaskLoadInfo extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Returns the raw reply text; it is parsed in onPostExecute on the UI thread.
			return Api.getUserInfo(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The new User is built only from the reply, so the password is copied over from
				// the previous ONLINE_USER before that is replaced.
				User user = TaskLogin.toUser(new JSONObject(result).getJSONObject("user"));
				user.setPassword(MmsPlayerActivity.ONLINE_USER.getPassword());
				MmsPlayerActivity.ONLINE_USER = user;
				show(user);
			} catch (Exception e) {
				Toast.makeText(InfoActivity.this, "信息更新出错了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	final class TaskUploadFace extends AsyncTask<File, Void, String> {
		private LoadingDialog dialog;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the upload starts; onPostExecute dismisses it
			// whatever the outcome.
			dialog = new LoadingDialog(InfoActivity.this);
			dialog.setLoadText("正在上传头像……");
			dialog.show();
		}

		@Override
		protected String doInBackground(File... params) {
			// Reads ONLINE_USER on the background thread, so the upload uses whoever is logged in
			// at that moment.
			return Api.uploadFace(MmsPlayerActivity.ONLINE_USER, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The face was kept in the file that a 发现 post attaches: drop it, sent or not.
			PhotoCapture.getInstance().delete();
			try {
				JSONObject json = new JSONObject(result);
				// A reply with status false shows the server's message, or a default one when
				// absent, and leaves the face unchanged.
				if (!json.getBoolean("status")) {
					Toast.makeText(InfoActivity.this, json.optString("message", "头像上传失败"), Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the face address is updated locally; the other fields stay as they were
				// last loaded.
				MmsPlayerActivity.ONLINE_USER.setFaceUri(json.getString("face"));
				show(MmsPlayerActivity.ONLINE_USER);
				Toast.makeText(InfoActivity.this, "头像已更新", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Also covers a null result or a reply without "status" or "face".
				Toast.makeText(InfoActivity.this, "网络不给力，头像上传失败", Toast.LENGTH_SHORT).show();
			}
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
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
