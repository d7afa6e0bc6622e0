package com.fm1039.assistant.zb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends a traffic report under 路况直播: the road status (lktype) and description, the position and,
 * when execute is given true, the photo PhotoCapture holds. The report comes from the screen that
 * starts it: RoadConditionActivity's form, or the main screen's text box and last fix.
 */
public class TaskTrafficSend extends AsyncTask<Boolean, Void, String> {
	private Context context;
	private ProgressDialog dialog;
	private String lkType = "", description, latitude, longitude;

	public TaskTrafficSend(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (context instanceof RoadConditionActivity) {
			RoadConditionActivity road = (RoadConditionActivity) context;
			lkType = road.lkType;
			description = road.editDescription.getText().toString().trim();
			latitude = road.latitude;
			longitude = road.longitude;
		} else {
			MmsPlayerActivity main = MmsPlayerActivity.INSTANCE;
			description = main.editChatContentPart.getText().toString().trim();
			latitude = main.latitude;
			longitude = main.longitude;
		}
		dialog = ProgressDialog.show(context, null, context.getString(R.string.string_traffic_sending));
	}

	@Override
	protected String doInBackground(Boolean... params) {
		File photo = params[0] ? new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME) : null;
		try {
			JSONObject object = new JSONObject(Api.sendRoadCondition(MmsPlayerActivity.ONLINE_USER, lkType, description,
					latitude, longitude, photo));
			// null when sent, otherwise the reason
			return object.getBoolean("status") ? null : object.optString("msg", context.getString(R.string.string_traffic_send_failure));
		} catch (Exception e) {
			return context.getString(R.string.string_traffic_send_failure);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if (result != null) {
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, R.string.string_traffic_send_success, Toast.LENGTH_SHORT).show();
		PhotoCapture.getInstance().delete();
		if (context instanceof RoadConditionActivity) ((Activity) context).finish();
	}
}
