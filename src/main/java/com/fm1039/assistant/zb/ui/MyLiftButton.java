/*
 * A LinearLayout used as a voice-message bubble whose background plays a frame animation while
 * audio plays. Every instance shares one static AnimationDrawable, loaded from
 * R.anim.anim_lift_playing by the first view constructed. startAnimation, or turning on the
 * checked state in setPressed, sets that drawable as the background and starts it. playComplete
 * stops it and restores the static play icon. Because the drawable is shared, onDetachedFromWindow
 * stops it only when this view is the one currently showing it.
 */
package com.fm1039.assistant.zb.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fm1039.assistant.zb.R;

public class MyLiftButton extends LinearLayout implements View.OnClickListener {
	static final int BUTTON_PRESSED_TRUE = 1;
	static final int BUTTON_PRESSED_FALSE = 2;
	private Bitmap bitmap;
	private int top, left, right, bottom;
	private boolean isChecked;
	private boolean isPressed;
	/**
	 * Static, so all bubbles of this class share one animation and its running state.
	 */
	private static AnimationDrawable animDrawable;

	public MyLiftButton(Context context) {
		super(context, null);
		init();
	}

	public MyLiftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init() {
		// Called from the constructor before any layout pass, so these read the view's initial
		// position values.
		top = getTop();
		left = getLeft();
		right = getRight();
		bottom = getBottom();
		if (animDrawable == null) {
			animDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.anim_lift_playing);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
	}

	@Override
	public void onClick(View v) {
	}

	public void playComplete() {
		if (animDrawable != null) {
			animDrawable.stop();
		}
		isChecked = false;
		// Clearing isChecked here means the next toggle in setPressed starts the animation again.
		setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_lift_voice_play));
		postInvalidate();
	}

	/**
	 * Type 1 only invalidates. Any other value toggles isChecked: turning it on starts the
	 * animation, while turning it off only clears the flag.
	 */
	private void setPressed(int type) {
		Log.e("setPressed = ", "@ " + type);
		switch (type) {
		case BUTTON_PRESSED_TRUE:
			break;
		default:
			if (isChecked) {
				isChecked = false;
			} else {
				isChecked = true;
				setBackgroundDrawable(animDrawable);
				animDrawable.start();
			}
			break;
		}
		postInvalidate();
	}

	public void startAnimation() {
		setBackgroundDrawable(animDrawable);
		animDrawable.start();
	}

	/**
	 * Stops the shared animation only when this bubble shows it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animDrawable != null && getBackground() == animDrawable) {
			animDrawable.stop();
		}
	}

}
