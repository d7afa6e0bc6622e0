/*
 * Checks the server in the background for how many new replies a user has, then on the UI thread
 * posts a notification and updates the reply button badge on MmsPlayerActivity.INSTANCE. The
 * static RUNNING flag is set in onPreExecute and cleared when results arrive, and getRunning()
 * reports it. The user's last-seen thread id comes from the nested preferences helper. While that
 * id is still the default "-1", the response is read as two comma-separated numbers and the second
 * one is the count.
 */
package com.fm1039.assistant.zb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.bramelia.MmsPlayerActivity;

public final class TaskCheckNewReply extends AsyncTask<String, Void, String> {
	/**
	 * Static, so it is shared by every task instance. It holds the count last notified, and a
	 * notification fires only when a new count exceeds it: counts 3 then 3 post once, and counts 3
	 * then 5 post twice.
	 */
	private static int oldCount = 0;
	private static boolean RUNNING = false;
	private Context context;
	private SharedPreferences sp;
	private String name;
	private String pass;

	public TaskCheckNewReply(Context ctx) {
		context = ctx;
		// The "cnewconfig" file holds the isopenremind switch read in onPostExecute, which
		// defaults to on.
		sp = ctx.getSharedPreferences("cnewconfig", Context.MODE_PRIVATE);
	}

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
		//params[0]为username,params[1]为password
		name = params[0];
		pass = params[1];
		//返回值可能是一个数字，也可能是由逗号分隔的两个数字的字符串
		return Api.getReplyCheck(name, pass, LastVisitReplyByName.getLastTID(name));
	}

	@Override
	protected void onPostExecute(String result) {
		setRunning(false);
		// A null or blank response leaves the badge and oldCount unchanged.
		if (null == result || result.trim().length() <= 0) {
			return;
		}
		int count = 0;
		// For a first-time user the response "12,5" gives 5. A parse failure or a missing second
		// part leaves count at 0, which clears the badge below.
		if (Integer.valueOf(LastVisitReplyByName.getLastTID(name)) == -1) {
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
		// With reminders off, oldCount is not raised, so a larger count can still notify once
		// reminders are turned on.
		if (count > oldCount) {
			boolean isopenremind = sp.getBoolean("isopenremind", true);
			if (isopenremind) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(context, ReplyOfUserActivity.class);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reply
				// notification.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.notification)
						.setTicker("亲，您有"+count+"条新回复哦").setWhen(System.currentTimeMillis())
						.setContentTitle("FM1039提醒您").setContentText("您有"+count+"条新回复哦，点击查看新回复哦").setContentIntent(contentIntent);
				// Android 8 and later post a notification only through a channel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					nm.createNotificationChannel(new NotificationChannel("remind", "FM1039提醒", NotificationManager.IMPORTANCE_DEFAULT));
					builder.setChannelId("remind");
				}
				Notification notification = builder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.sound = Uri.parse("content://settings/system/notification_sound");
				// The fixed id 0 replaces any earlier reply notification rather than stacking a
				// new one.
				nm.notify(0, notification);
				oldCount = count;
			}
		}
		//设置"查看回复"按钮
		if (0 == count) {
			// All seen: the next new reply notifies again.
			oldCount = 0;
			MmsPlayerActivity.INSTANCE.buttonShowReply.setText("");
			MmsPlayerActivity.INSTANCE.buttonShowReply.setBackgroundResource(R.drawable.image_button_show_reply_none);
		} else {
			// The badge is capped, so a count of 150 shows as "99+".
			if (count > 99) {
				MmsPlayerActivity.INSTANCE.buttonShowReply.setText("99+");
			} else {
				MmsPlayerActivity.INSTANCE.buttonShowReply.setText(String.valueOf(count));
			}
			MmsPlayerActivity.INSTANCE.buttonShowReply.setBackgroundResource(R.drawable.image_button_show_reply_have);
		}
	}

	/**
	 * Stores the last-seen thread id per user name in "last_visit_reply". An unknown name reads as
	 * "-1". Both methods go through MmsPlayerActivity.INSTANCE, so that activity must already
	 * exist.
	 */
	static class LastVisitReplyByName {
		private static final String FILE = "last_visit_reply";
		
		public static String getLastTID(String name) {
			return MmsPlayerActivity.INSTANCE.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(name, "-1");
		}
		
		public static void setLastTID(String name, String tid){
			SharedPreferences shared = MmsPlayerActivity.INSTANCE.getSharedPreferences(FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(name, tid);
			// commit writes the value synchronously, so a getLastTID call made afterwards sees it.
			editor.commit();
		}
	}
}
