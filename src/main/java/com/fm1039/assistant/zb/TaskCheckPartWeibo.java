package com.fm1039.assistant.zb;

import android.os.AsyncTask;

import com.bramelia.MmsPlayerActivity;

/**
 * Checks one topic of the 发现 tab for posts newer than the last one seen, and marks the topic's
 * button with the new icon while there are any.
 */
public class TaskCheckPartWeibo extends AsyncTask<String, Void, String> {
	private int index;
	private String tag;

	public TaskCheckPartWeibo(int index) {
		this.index = index;
	}

	@Override
	protected String doInBackground(String... params) {
		//params[0]为tag
		tag = params[0];
		return Api.getWeiboCheck(tag, TaskCheckNewWeibo.LastVisitWeiboByTag.getLastTID(tag));
	}

	@Override
	protected void onPostExecute(String result) {
		if (null == result || result.trim().length() <= 0) {
			return;
		}
		int count = 0;
		try {
			String[] ss = result.trim().split(",");
			count = Integer.valueOf(ss[ss.length - 1]);
		} catch (Exception e) {
		}
		MmsPlayerActivity.INSTANCE.buttonTopic[index].setCompoundDrawablesWithIntrinsicBounds(0, 0, count > 0 ? R.drawable.image_more_icon_new : 0, 0);
	}
}
