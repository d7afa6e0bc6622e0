package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picture taken with the camera or picked from the pictures, kept as FILE_NAME in
 * PublicDate.getMobileSdCardFile() until it is sent or deleted.
 */
public final class PhotoCapture {
	public static final String FILE_NAME = "photo.jpg";
	private static PhotoCapture instance;

	public static synchronized PhotoCapture getInstance() {
		if (instance == null) instance = new PhotoCapture();
		return instance;
	}

	private File file() {
		return new File(PublicDate.getMobileSdCardFile(), FILE_NAME);
	}

	/** Opens the camera, which writes the picture into file. */
	public void capture(Activity activity, int requestCode, File file) {
		// The camera gets a file:// address, which newer systems refuse unless this check is off.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the pictures; the result's data is the chosen picture's Uri, for copy. */
	public void pick(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Copies the picture at uri into the file; the file, or null when it can't be read. */
	public File copy(Context context, Uri uri) {
		File file = file();
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			return file;
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	/** Deletes the picture; true when none is left. */
	public boolean delete() {
		File file = file();
		return !file.exists() || file.delete();
	}
}
