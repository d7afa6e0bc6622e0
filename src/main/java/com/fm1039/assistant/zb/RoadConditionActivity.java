/*
 * Collects a road report: a status from the radio group, a description, and an optional photo
 * taken with the camera or copied from the pictures into PhotoCapture's file. Sending needs a
 * login. It then starts a Baidu map location request under a progress dialog, and the first fix
 * fills latitude and longitude, stops location and starts TaskTrafficSend, which reads lkType,
 * editDescription and the coordinates from this screen. The back key on the dialog stops location
 * instead. hasPhoto tracks whether that file holds this screen's photo, and onDestroy removes it.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;

/**
 * 上传路况: the road status (畅通, 缓慢 or 拥堵), a description and an optional photo, sent with the
 * position by TaskTrafficSend under 路况直播.
 */
public class RoadConditionActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, LocationListener, DialogInterface.OnKeyListener {
	/**
	 * Request codes that let onActivityResult tell a camera result from a picked one.
	 */
	private static final int REQUEST_CAPTURE = 1, REQUEST_PICK = 2;

	/** Read by TaskTrafficSend: lktype 1 畅通, 2 缓慢, 3 拥堵; the position of the last fix. */
	String lkType = "1";
	EditText editDescription;
	String latitude = "", longitude = "";

	/**
	 * True only after a result produced the file; it is passed to TaskTrafficSend as whether to
	 * attach the photo.
	 */
	private boolean hasPhoto;
	private View textPhoto;
	private BMapManager mapManager;
	private ProgressDialog dialogLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_condition);
		editDescription = (EditText) findViewById(R.id.edit_road_description);
		textPhoto = findViewById(R.id.text_road_photo);
		((RadioGroup) findViewById(R.id.rg_road_condition)).setOnCheckedChangeListener(this);
		findViewById(R.id.button_back).setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		// A photo taken here and not sent is not left for the next post.
		if (hasPhoto) PhotoCapture.getInstance().delete();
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the two listed, including -1 when the group is cleared, maps to 1.
		lkType = checkedId == R.id.rb_road_hm ? "2" : checkedId == R.id.rb_road_yd ? "3" : "1";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_road_take_pic:
			// This is the path that PhotoCapture.copy and delete use, so both routes leave the
			// photo in one file.
			PhotoCapture.getInstance().capture(this, REQUEST_CAPTURE,
					new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME));
			break;
		case R.id.bt_road_photo_pic:
			PhotoCapture.getInstance().pick(this, REQUEST_PICK);
			break;
		case R.id.text_road_photo:
			// delete also returns true when no file exists, so a tap after the file was removed
			// elsewhere still hides the label.
			if (PhotoCapture.getInstance().delete()) {
				hasPhoto = false;
				textPhoto.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, R.string.string_delete_failure, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_road_send:
			if (MmsPlayerActivity.ONLINE_USER == null) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			// The report goes once the position is known (onLocationChanged).
			dialogLocation = new ProgressDialog(this);
			dialogLocation.setCancelable(true);
			dialogLocation.setOnKeyListener(this);
			// Outside touches do not close the dialog; the back key goes to onKey, which also
			// stops location.
			dialogLocation.setCanceledOnTouchOutside(false);
			dialogLocation.setMessage("正在获取定位信息");
			dialogLocation.show();
			mapManager = new BMapManager(this);
			mapManager.init(PublicDate.baiduMapKey, null);
			mapManager.getLocationManager().requestLocationUpdates(this);
			mapManager.start();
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

	@Override
	public void onLocationChanged(Location location) {
		// A null fix still sends, with empty coordinates, as on the main screen.
		latitude = location == null ? "" : String.valueOf(location.getLatitude());
		longitude = location == null ? "" : String.valueOf(location.getLongitude());
		// Location stops before sending, so a later fix cannot start a second report.
		stopLocation();
		dialogLocation.dismiss();
		new TaskTrafficSend(this).execute(hasPhoto);
	}

	/** Back on the location dialog cancels the report. */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Other keys return false, so the dialog handles them as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		stopLocation();
		dialog.dismiss();
		return true;
	}

	private void stopLocation() {
		// The null check and the reset let onLocationChanged, onKey and onDestroy each call this,
		// in any order, without stopping twice.
		if (mapManager != null) {
			mapManager.getLocationManager().removeUpdates(this);
			mapManager.stop();
			mapManager = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancelled camera or picker, only shows a toast and
		// keeps hasPhoto as it was.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, R.string.string_part_photo_cancel, Toast.LENGTH_SHORT).show();
			return;
		}
		if (requestCode == REQUEST_CAPTURE) {
			// The camera returns no path, so the file's existence after RESULT_OK is what shows a
			// picture was written.
			hasPhoto = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME).exists();
		} else if (requestCode == REQUEST_PICK) {
			// data.getData() is the chosen picture's Uri; a failed copy deletes the file and
			// returns null.
			hasPhoto = PhotoCapture.getInstance().copy(this, data.getData()) != null;
		}
		textPhoto.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
		Toast.makeText(this, hasPhoto ? R.string.string_part_photo_sucess : R.string.string_part_photo_failed,
				Toast.LENGTH_SHORT).show();
	}
}
