/*
 * Shows a horizontal progress dialog that can't be cancelled and streams the download into
 * fm1039.apk in the app's external files directory, publishing percentages as it goes. It then
 * hands the file to the package installer through an ACTION_VIEW intent. A null file from
 * doInBackground is the one failure signal and brings a toast instead.
 */
package com.fm1039.assistant.zb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package (params[0] is its address) with a progress dialog, then asks
 * Android to install it.
 */
public class TaskUpdateVersion extends AsyncTask<String, Integer, File> {
	private Context context;
	private ProgressDialog dialog;

	public TaskUpdateVersion(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMessage("正在下载新版本......");
		dialog.setMax(100);
		dialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		// The file name is fixed, so each download overwrites the previous package.
		File file = new File(context.getExternalFilesDir(null), "fm1039.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// When the server sends no length this is -1; then no progress is published and the
			// bar stays at 0.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n, done = 0;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				// Percent of the bytes so far: for example, 409600 of 2048000 bytes gives 20.
				if (length > 0) publishProgress(done * 100 / length);
			}
			out.close();
			in.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File result) {
		dialog.dismiss();
		if (result == null) {
			Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
