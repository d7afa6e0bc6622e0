/*
 * Binds each CarManager.CarItem to a card showing its plate and a labelled engine number. The list
 * is kept by reference, so callers show changes by making a new adapter, as CarActivity.refresh
 * does.
 */
package com.fm1039.assistant.zb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's cars, one card each: in the 更多 gallery and in CarActivity's list.
 */
public class CarItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CarManager.CarItem> list;

	public CarItemAdapter(LayoutInflater inflater, ArrayList<CarManager.CarItem> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with a car when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; both text views are set on every call, so
		// a reused card never keeps the previous car's text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_car_item, parent, false);
		}
		CarManager.CarItem car = list.get(position);
		((TextView) convertView.findViewById(R.id.text_car_item_plate)).setText(car.plate);
		((TextView) convertView.findViewById(R.id.text_car_item_engine)).setText(String.format("发动机号  %s", car.engine));
		return convertView;
	}
}
