/*
 * Shows the weather for one city. The city id comes from the starting Intent and is used for the
 * screen title, which is looked up through CityManager. The same id feeds each TaskLoadWeatherList
 * run that fills the list. A refresh runs on create, again each time the activity restarts from
 * the stopped state, and on each refresh tap. The touch handlers only swap button images, and
 * resume and pause are reported to StatService.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public final class WeatherActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	private Button buttonBack;
	private Button buttonRefresh;
	
	private TextView textContent;
	
	ListView listWeather;
	
	/**
	 * Read once from the "CITYID" extra in onCreate and passed unchanged to every refresh task.
	 */
	private String cityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weather);
		
		buttonBack = (Button) findViewById(R.id.button_back);
		buttonRefresh = (Button) findViewById(R.id.button_refresh);
		textContent = (TextView) findViewById(R.id.text_top_content);
		listWeather = (ListView) findViewById(R.id.list_weather);
		
		// Touch listeners only swap the pressed images; taps reach onClick through the layout's
		// android:onClick.
		buttonBack.setOnTouchListener(this);
		buttonRefresh.setOnTouchListener(this);
		
		// 获取城市ID
		cityid = getIntent().getStringExtra("CITYID");
		// Right after this, onCreate calls onClick with the refresh button, which starts the first
		// load through the tap path without a tap.
		textContent.setText(String.format("%s天气", CityManager.getInstance(this).getCityName(cityid)));
		
		// 刷新天气内容
		this.onClick(buttonRefresh);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Loads the list again on return from another screen, so it does not keep showing data
		// fetched before the activity was stopped.
		this.onClick(buttonRefresh);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()) {
		case R.id.button_back:
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.image_button_back_hd);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(R.drawable.image_button_back);
				break;
			}
			break;
		case R.id.button_refresh:
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.image_button_refresh_rect_hd);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(R.drawable.image_button_refresh_rect);
				break;
			}
			break;
		}
		
		// Returning false leaves the event unconsumed, so the button still gets its normal press
		// and click handling after the image swap.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// Each tap creates a new TaskLoadWeatherList; tasks started by earlier taps are not
		// cancelled here.
		case R.id.button_refresh:
			// 刷新列表数据
			new TaskLoadWeatherList(WeatherActivity.this).execute(cityid);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true, so the search key and the back key are both reported as consumed; any
		// other key takes the superclass result.
		boolean b = true;
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 搜索键直接消费, 不做处理
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same finish path as the on-screen back button.
			onClick(buttonBack);
		}else {
			b = super.onKeyDown(keyCode, event);
		}
		
		return b;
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
}
