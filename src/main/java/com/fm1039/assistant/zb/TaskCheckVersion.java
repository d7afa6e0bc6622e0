/*
 * Fetches version JSON in the background and compares its "subver" with the installed versionCode.
 * On the UI thread it either marks the check button with a "new" icon and offers an update, or
 * resets the button and optionally shows a toast. The background step returns {url, msg}. A
 * non-empty url means a newer build exists, and choosing update passes that url to
 * TaskUpdateVersion. A null msg means the fetch or parse failed. An optional spinner dialog covers
 * the wait, and pressing Back in it cancels the task.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TaskCheckVersion extends AsyncTask<Boolean, Void, String[]> implements DialogInterface.OnKeyListener {
	private ProgressDialog dialog;
	private Context context;
	/**
	 * isShow decides whether the spinner dialog is created. isPrompt decides whether the no-update
	 * toast appears.
	 */
	private boolean isShow, isPrompt;


	public TaskCheckVersion(Context context){
		this.context = context;
		isShow = true;
		isPrompt = false;
	}

	/**
	 * isPrompt is not set here; doInBackground assigns it from the execute argument.
	 */
	public TaskCheckVersion(Context context, boolean isShow){
		this.context = context;
		this.isShow = isShow;
	}

	@Override
	protected void onPreExecute() {
		if(isShow){
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在检查软件版本......");
			dialog.show();
		}
	}

	@Override
	protected String[] doInBackground(Boolean... params) {
		// execute must be given at least one Boolean.
		isPrompt = params[0];
		String url = "";
		String result = Api.getVersion();
		String msg = "";

		try {
			JSONObject object = new JSONObject(result);
			// A false status leaves url and msg both "", which onPostExecute reads as up to date.
			// Any exception instead sets msg to null, which it reads as a failure.
			if(object.getBoolean("status")){
				msg = URLDecoder.decode(object.getString("vermessage"));
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				// An installed versionCode of 5 with subver "6" sets the url; equal versions leave
				// it empty.
				if(info.versionCode < Integer.valueOf(object.getString("subver"))){
					url = URLDecoder.decode(object.getString("installurl"));
				}
			}
		} catch (Exception e) {
			url = "";
			msg = null;
			e.printStackTrace();
		}

		return new String[]{url, msg};
	}

	@Override
	protected void onPostExecute(final String[] result) {
		if(isShow){
			dialog.dismiss();
		}

		// context must be an Activity whose layout contains button_more_check.
		Button button = (Button)((Activity)context).findViewById(R.id.button_more_check);
		if (result[0].trim().length() > 0) {
			SpannableStringBuilder strBuilder = new SpannableStringBuilder("检查软件版本  ");  	       
			int width = Constant.dip2px(context, 27.75F);
			int height = Constant.dip2px(context, 14.25F);
			Drawable image = context.getResources().getDrawable(R.drawable.image_more_icon_new);
			image.setBounds(0, 0, width, height);  
			SpannableString ss = new SpannableString("icon");  
			ImageSpan is = new ImageSpan(image, ImageSpan.ALIGN_BASELINE); 
			// The span covers all four characters of "icon", so those characters are drawn as the
			// 27.75×14.25 dp image.
			ss.setSpan(is, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			strBuilder.append(ss);
			button.setText(strBuilder.subSequence(0, strBuilder.length()));

			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setTitle("立即更新");
			builder1.setIcon(android.R.drawable.ic_dialog_info);
			builder1.setMessage("检查到最新版本，是否更新？\n"+result[1]);
			builder1.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new TaskUpdateVersion(context).execute(result[0]);
				}
			});
			builder1.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder1.create().show();
		} else {
			button.setText("检查软件版本");
			if(isPrompt){
				// The toast appears only when prompting was requested; a null msg selects the
				// failure text.
				Toast.makeText(context, result[1] == null ? "检查软件版本失败，请稍后再试" : "当前版本已经是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCancelled() {
		if(isShow){
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back cancels the task with interruption and consumes the key; other keys pass through.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.cancel(true);
			return true;
		}
		return false;
	}

}
