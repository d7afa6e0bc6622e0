/*
 * A lookup under the cache lock answers an address that is already known at once. Otherwise a task
 * on the thread pool decodes the picture, and back on the main thread it stores the bitmap and
 * calls the callback, so a caller must handle both the direct return and the later call.
 */
package com.fm1039.assistant.zb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures from their addresses in the background and keeps them: a picture already loaded
 * is returned at once, otherwise the callback gets it when it arrives.
 */
public class AsyncImageLoader {
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.trim().length() == 0) {
			return null;
		}
		synchronized (cache) {
			// Only successful decodes are stored, so an address that failed is fetched again on
			// the next call, and its callback never fires.
			if (cache.containsKey(imageUrl)) {
				return cache.get(imageUrl);
			}
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				InputStream in = null;
				try {
					in = new URL(imageUrl).openStream();
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return null;
				} finally {
					try {
						if (in != null) in.close();
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(imageUrl, bitmap);
					}
					callback.imageLoaded(bitmap, imageUrl);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return null;
	}
}
