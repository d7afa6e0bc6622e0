/*
 * Shows the small picture as a placeholder and replaces it with the full one, both through the
 * application's shared loader. The bigLoaded flag sets the order between them: once the big
 * picture is shown, a late small one is ignored, and showBig also hides the progress bar. The back
 * button finishes the screen and swaps its background while touched.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;

/** A post's picture at full size (WEIBO_IMAGE_URL); the small one (WEIBO_IMAGE_URL_SMALL) shows until it loads. */
public class BigPicActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private ImageView imageBig;
	private ProgressBar pbBig;
	private boolean bigLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_pic);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		buttonBack.setOnTouchListener(this);
		imageBig = (ImageView) findViewById(R.id.image_big_pic);
		pbBig = (ProgressBar) findViewById(R.id.pb_big_pic);

		App app = (App) getApplication();
		Bitmap small = app.IMAGE_LOADER.loadBitmap(getIntent().getStringExtra("WEIBO_IMAGE_URL_SMALL"),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						// Both callbacks run on the main thread, so this check and showBig's
						// setting of the flag can't interleave.
						if (!bigLoaded) imageBig.setImageBitmap(imageDrawable);
					}
				});
		// A cached picture comes back directly with no callback, so it has to be shown here.
		if (small != null) imageBig.setImageBitmap(small);
		Bitmap big = app.IMAGE_LOADER.loadBitmap(getIntent().getStringExtra("WEIBO_IMAGE_URL"),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						showBig(imageDrawable);
					}
				});
		// When the big picture is cached, it shows before onCreate ends, and any pending small
		// callback is then skipped.
		if (big != null) showBig(big);
	}

	private void showBig(Bitmap bitmap) {
		bigLoaded = true;
		imageBig.setImageBitmap(bitmap);
		pbBig.setVisibility(View.GONE);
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
	public void onClick(View v) {
		finish();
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
}
