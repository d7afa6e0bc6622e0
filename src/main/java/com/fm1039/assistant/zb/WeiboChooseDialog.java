/*
 * An activity that lists five feed choices; tapping one calls the matching show method on a screen
 * reached through a static field, then closes. The boolean extra read in onCreate decides whether
 * clicks go to MmsPlayerActivity.INSTANCE or WeiboActivity.instance. A touch that no row consumes
 * closes the activity without a choice.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bramelia.MmsPlayerActivity;

public class WeiboChooseDialog extends Activity implements View.OnClickListener {

	private LinearLayout weiboAll;
	private LinearLayout weiboMe;
	private LinearLayout weiboFriend;
	private LinearLayout weiboNear;
	private LinearLayout weiboFire;
	private boolean isMainPartWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_choose_dialog);
		weiboAll = (LinearLayout) findViewById(R.id.ll_weibo_all);
		weiboMe = (LinearLayout) findViewById(R.id.ll_weibo_me);
		weiboFriend = (LinearLayout) findViewById(R.id.ll_weibo_friend);
		weiboNear = (LinearLayout) findViewById(R.id.ll_weibo_near);
		weiboFire = (LinearLayout) findViewById(R.id.ll_weibo_fire);
		// A missing extra reads as false, so clicks then go to WeiboActivity.instance.
		isMainPartWeibo = getIntent().getBooleanExtra("ISMAINPARTWEIBO", false);
		weiboAll.setOnClickListener(this);
		weiboMe.setOnClickListener(this);
		weiboFriend.setOnClickListener(this);
		weiboNear.setOnClickListener(this);
		weiboFire.setOnClickListener(this);

	}

	/**
	 * Only touches the rows do not consume arrive here, so tapping outside them closes the
	 * activity with no choice made.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (isMainPartWeibo) {
			// The target is read from the static field at click time; this activity holds no
			// reference of its own.
			MmsPlayerActivity weibo = MmsPlayerActivity.INSTANCE;
			switch (v.getId()) {
			case R.id.ll_weibo_all:
				weibo.showAllWeibo();
				break;
			case R.id.ll_weibo_me:
				weibo.showMeWeibo();
				break;
			case R.id.ll_weibo_friend:
				weibo.showFriendWeibo();
				break;
			case R.id.ll_weibo_near:
				weibo.showNearbyWeibo();
				break;
			case R.id.ll_weibo_fire:
				weibo.showFireWeibo();
				break;
			}
		} else {
			WeiboActivity weibo = WeiboActivity.instance;
			switch (v.getId()) {
			case R.id.ll_weibo_all:
				weibo.showAllWeibo();
				break;
			case R.id.ll_weibo_me:
				weibo.showMeWeibo();
				break;
			case R.id.ll_weibo_friend:
				weibo.showFriendWeibo();
				break;
			case R.id.ll_weibo_near:
				weibo.showNearbyWeibo();
				break;
			case R.id.ll_weibo_fire:
				weibo.showFireWeibo();
				break;
			}
		}
		// Runs after every click, including an id that neither switch matches.
		finish();
	}
}
