/*
 * Shows CityManager's city names as a single-choice list with the stored default city checked, and
 * returns the tapped city's id as the int extra CITYID. The ids field maps a list position back to
 * its id. The back button finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mobstat.StatService;

import java.util.Arrays;

/**
 * Picks a city of CityManager, the default one marked; the result's CITYID is the city picked.
 */
public final class CityActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	private String[] ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnTouchListener(this);
		buttonBack.setOnClickListener(this);
		CityManager manager = CityManager.getInstance(this);
		ids = manager.getCityIds();
		String[] names = new String[ids.length];
		// Each name is looked up by id; an id with no matching name gives a null row.
		for (int i = 0; i < ids.length; i++) names[i] = manager.getCityName(ids[i]);
		ListView listCity = (ListView) findViewById(R.id.list_city);
		listCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		listCity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The checked row is the position of the default id in ids; if the stored default is not
		// among them, indexOf gives -1.
		listCity.setItemChecked(Arrays.asList(ids).indexOf(manager.getDefaultCity()), true);
		listCity.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ids are stored as strings but sent as an int, so each id must parse as a decimal
		// integer, or NumberFormatException is thrown here.
		setResult(RESULT_OK, new Intent().putExtra("CITYID", Integer.parseInt(ids[position])));
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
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
