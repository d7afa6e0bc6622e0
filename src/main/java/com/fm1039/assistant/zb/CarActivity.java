/*
 * Lets the user type a plate and an engine number, stores them through CarManager, and redraws the
 * list from storage after each add or delete. Each change rereads the whole saved list and builds
 * a fresh CarItemAdapter, so a tapped row's position is the same index that CarManager.remove
 * takes. The back button and the hardware back key both end in onClick(buttonBack), which sets
 * RESULT_OK before finishing.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

/**
 * 车辆: adds and removes the user's cars (CarManager); goes back with RESULT_OK so that the 更多
 * gallery shows the new list.
 */
public final class CarActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	private Button buttonBack;
	private EditText editPlate, editEngine;
	private ListView listCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car);
		buttonBack = (Button) findViewById(R.id.button_back);
		editPlate = (EditText) findViewById(R.id.edit_car_plate);
		editEngine = (EditText) findViewById(R.id.edit_car_engine);
		listCar = (ListView) findViewById(R.id.list_car);
		buttonBack.setOnTouchListener(this);
		buttonBack.setOnClickListener(this);
		findViewById(R.id.button_car_add).setOnClickListener(this);
		listCar.setOnItemClickListener(this);
		refresh();
	}

	/**
	 * Builds a new adapter from a fresh read of the preferences rather than changing the old list,
	 * so the rows follow the stored order.
	 */
	private void refresh() {
		listCar.setAdapter(new CarItemAdapter(getLayoutInflater(), CarManager.getInstance(this).getCarItemList()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.button_car_add:
			// Only the plate is required; the engine number is trimmed and stored even when empty.
			// Both fields are cleared only after an add, so an empty plate leaves the typed engine
			// number in place.
			String plate = editPlate.getText().toString().trim();
			if (plate.length() == 0) {
				Toast.makeText(this, "请输入车牌号码", Toast.LENGTH_SHORT).show();
			} else {
				CarManager.getInstance(this).add(plate, editEngine.getText().toString().trim());
				editPlate.setText("");
				editEngine.setText("");
				refresh();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否删除该车辆？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position is captured as final when the row is tapped; it matches the stored
				// index because refresh built the list from the same read order.
				CarManager.getInstance(CarActivity.this).remove(position);
				refresh();
			}
		});
		builder.setNegativeButton("否", null);
		builder.create().show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only swaps the back button's background; returning false lets the click listener still
		// run.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.drawable.image_button_back_hd);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource(R.drawable.image_button_back);
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through the back button's click so it also reports RESULT_OK;
		// returning true stops the default back handling, which would finish without that result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(buttonBack);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
