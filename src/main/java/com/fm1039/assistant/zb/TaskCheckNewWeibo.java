/*
 * Asks the server in the background how many new posts a weibo tag has since the last-seen id
 * stored for that tag. On the UI thread it updates the badge of the button tied to that tag. The
 * count is parsed the same way as for replies: with no stored id ("-1") the response is a comma
 * pair and the second number is used. The static RUNNING flag brackets each run.
 */
package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bramelia.MmsPlayerActivity;

public class TaskCheckNewWeibo extends AsyncTask<String, Void, String> {
	/**
	 * This flag is separate from TaskCheckNewReply's, so both kinds of check can be marked running
	 * at the same time.
	 */
	private static boolean RUNNING = false;
	private String tag;
	
	public static synchronized void setRunning(boolean value) {
		RUNNING = value;
	}

	public static synchronized boolean getRunning() {
		return RUNNING;
	}

	@Override
	protected void onPreExecute() {
		setRunning(true);
	}
	
	@Override
	protected String doInBackground(String... params) {
		//params[0]为tag
		tag = params[0];
		//如果以前未加载过指定标签的微博，会返回-1
		String tid = LastVisitWeiboByTag.getLastTID(tag);
		return Api.getWeiboCheck(tag, tid);
	}

	@Override
	protected void onPostExecute(String result) {
		setRunning(false);
		if (null == result || result.trim().length() <= 0) {
			return;
		}
		int count = 0;
		// "-1" means this tag was never loaded. For example, "20,4" gives 4. Parse failures leave
		// count at 0, which clears the badge.
		if (Integer.valueOf(LastVisitWeiboByTag.getLastTID(tag)) == -1) {
			String[] ss = result.trim().split(",");
			try {
				count = Integer.valueOf(ss[1]);
			} catch (Exception e) {
			}
		} else {
			try {
				count = Integer.valueOf(result.trim());
			} catch (Exception e) {
			}
		}
		//设置标签按钮
		if ("路况直播".equals(tag)) {
			if (0 == count) {
				MmsPlayerActivity.INSTANCE.buttonShowTraffic.setText("");
				MmsPlayerActivity.INSTANCE.buttonShowTraffic.setBackgroundResource(R.drawable.image_button_show_traffic_none);
			} else {
				if (count > 99) {
					MmsPlayerActivity.INSTANCE.buttonShowTraffic.setText("99+");
				} else {
					MmsPlayerActivity.INSTANCE.buttonShowTraffic.setText(String.valueOf(count));
				}
				MmsPlayerActivity.INSTANCE.buttonShowTraffic.setBackgroundResource(R.drawable.image_button_show_traffic_have);
			}
		} else if ("我要曝光".equals(tag)) {
			// The "我要曝光" tag writes its count into buttonShowReply.
			if (0 == count) {
				MmsPlayerActivity.INSTANCE.buttonShowReply.setText("");
				MmsPlayerActivity.INSTANCE.buttonShowReply.setBackgroundResource(R.drawable.image_button_show_traffic_none);
			} else {
				if (count > 99) {
					MmsPlayerActivity.INSTANCE.buttonShowReply.setText("99+");
				} else {
					MmsPlayerActivity.INSTANCE.buttonShowReply.setText(String.valueOf(count));
				}
				MmsPlayerActivity.INSTANCE.buttonShowReply.setBackgroundResource(R.drawable.image_button_show_traffic_have);
			}
		}
	}
	
	/**
	 * Keyed by tag name in "last_visit_weibo". An unknown tag reads "-1". Reading and writing both
	 * need MmsPlayerActivity.INSTANCE.
	 */
	public static class LastVisitWeiboByTag {
		private static final String FILE = "last_visit_weibo";
		
		public static String getLastTID(String tag) {
			return MmsPlayerActivity.INSTANCE.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(tag, "-1");
		}
		
		public static void setLastTID(String tag, String tid){
			SharedPreferences shared = MmsPlayerActivity.INSTANCE.getSharedPreferences(FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(tag, tid);
			editor.commit();
		}
	}
}
