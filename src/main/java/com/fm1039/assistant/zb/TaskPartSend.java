package com.fm1039.assistant.zb;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends the find tab's post: the chosen topic, the text (faces as [name]), the photo and voice clip
 * when there are any, and the position when 分享位置 is on. Afterwards the list reloads and the
 * text, photo and clip are cleared.
 */
public class TaskPartSend extends AsyncTask<Void, Void, String> {
	private MmsPlayerActivity main;
	private ProgressDialog dialog;
	private String tag, content, latitude, longitude;

	public TaskPartSend(MmsPlayerActivity main) {
		this.main = main;
	}

	@Override
	protected void onPreExecute() {
		tag = main.stringTag;
		content = main.editChatContentPart.getText().toString();
		latitude = main.isPartPositionCheck ? main.latitude : "";
		longitude = main.isPartPositionCheck ? main.longitude : "";
		dialog = ProgressDialog.show(main, null, main.getString(R.string.string_part_sending));
	}

	@Override
	protected String doInBackground(Void... params) {
		File photo = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
		VoiceRecorder voice = VoiceRecorder.getInstance();
		try {
			JSONObject object = new JSONObject(Api.sendWeibo(MmsPlayerActivity.ONLINE_USER, tag, content, photo,
					voice.isExist() ? voice.getFile() : null, voice.getSeconds(), latitude, longitude));
			// null when sent, otherwise the reason
			return object.getBoolean("status") ? null : object.optString("msg", main.getString(R.string.string_part_send_failure));
		} catch (Exception e) {
			return main.getString(R.string.string_part_send_failure);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if (result != null) {
			Toast.makeText(main, result, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(main, R.string.string_part_send_success, Toast.LENGTH_SHORT).show();
		PhotoCapture.getInstance().delete();
		VoiceRecorder.getInstance().delete();
		((Button) main.findViewById(R.id.bt_voice_part)).setText(R.string.string_part_record_hold);
		main.editChatContentPart.setPadding(5, 5, 5, 5);
		main.refreshweibo();
	}
}
