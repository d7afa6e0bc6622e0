/*
 * Shows a modal prompt with a message and either one middle button or a left/right button pair,
 * chosen by the constructor flag. The texts are stored when the dialog is built and applied only
 * in onCreate, which Android runs on the first show(). Until then the public button fields are
 * null, so click listeners must be attached after showing. While the cancel field is true, any
 * touch that reaches the dialog itself dismisses it.
 */
package com.fm1039.assistant.zb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopDialog extends Dialog{
	
	public Button bt_pop_dialog_bt_left;
	public Button bt_pop_dialog_bt_right;
	public Button bt_pop_dialog_bt_mid;
	private TextView tv_pop_dialog_content;
	private LinearLayout ll_pop_dialog;
	private LinearLayout ll_pop_dialog_bt;
	private LinearLayout ll_pop_dialog_bt_mid;
	
	/**
	 * Defaults to true, so touches outside the panel dismiss the dialog even if
	 * setCanceledOnTouchOutside is never called.
	 */
	private boolean cancel=true;
	private boolean flag; // 为true时只使用一个按钮
	private String content; // 提示内容
	private String btMidText; //按钮内容
	
	private String btLeftText; // 左按钮上的文字
	private String btRightText; // 右按钮上的文字
	public PopDialog(Context context,String content,boolean flag,String btLeftText,String btRightText,String btMidText){
		super(context, R.style.MyDialogStyle2);
		this.content=content;
		this.btLeftText=btLeftText;
		this.btRightText=btRightText;
		this.btMidText=btMidText;
		this.flag=flag;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pop_dialog);
		tv_pop_dialog_content=(TextView)findViewById(R.id.tv_pop_dialog_content);
		
		
		ll_pop_dialog=(LinearLayout) findViewById(R.id.ll_pop_dialog);
		// Setting even a null listener marks the panel clickable, so taps inside it are consumed
		// there and never reach onTouchEvent below.
		ll_pop_dialog.setOnClickListener(null);
		
		ll_pop_dialog_bt=(LinearLayout) findViewById(R.id.ll_pop_dialog_bt);
		bt_pop_dialog_bt_left=(Button)findViewById(R.id.bt_pop_dialog_bt_left);
	    bt_pop_dialog_bt_right=(Button)findViewById(R.id.bt_pop_dialog_bt_right);
	    
		ll_pop_dialog_bt_mid=(LinearLayout) findViewById(R.id.ll_pop_dialog_bt_mid);
		bt_pop_dialog_bt_mid=(Button)findViewById(R.id.bt_pop_dialog_bt_mid);
	    
		tv_pop_dialog_content.setText(content);
		// Only one button group is made visible: with flag true the left and right texts are
		// ignored, otherwise the middle text is.
		if(flag){
			ll_pop_dialog_bt_mid.setVisibility(View.VISIBLE);
			bt_pop_dialog_bt_mid.setText(btMidText);
			
			
			
		}else{
			ll_pop_dialog_bt.setVisibility(View.VISIBLE);
			bt_pop_dialog_bt_left.setText(btLeftText);
			bt_pop_dialog_bt_right.setText(btRightText);
			
		}
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		// The value is also kept locally because onTouchEvent decides dismissal from this field,
		// not from the framework setting.
		this.cancel=cancel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when not dismissing, so every touch that reaches here is consumed.
		if(cancel){
			dismiss();
		}
		return true;
	}


}
