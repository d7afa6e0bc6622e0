/*
 * Renders a list of programs as rows showing a time range and a name, drawing the row at the index
 * given to setCurrent in red.
 */
package com.fm1039.assistant.zb;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ProgramAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Program> list;
	
	/**
	 * -1 matches no position, so no row is highlighted until setCurrent is called.
	 */
	private int index=-1;
	
	public ProgramAdapter(LayoutInflater inflater, ArrayList<Program> list) {
		this.inflater = inflater;
		this.list = list;
	}

	/**
	 * Only stores the index; the list must be redrawn, for example via notifyDataSetChanged,
	 * before the highlight moves.
	 */
	public void setCurrent(int index) {
		this.index=index;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Program item = list.get(position);
		// A fresh row is inflated every time instead of reusing convertView, so a red row never
		// passes its colour to another position.
		View view = inflater.inflate(R.layout.layout_program_item, parent, false);
		TextView time = (TextView) view.findViewById(R.id.text_program_time);
		// Joins the start and end times, e.g. "08:00" and "09:00" give "08:00 - 09:00".
		time.setText(String.format("%s - %s",item.getStartTime(),item.getEndTime()));
		TextView name = (TextView) view.findViewById(R.id.text_program_name);
		name.setText(item.getProgramName());
		if(index==position){
			time.setTextColor(Color.RED);
			name.setTextColor(Color.RED);
		}
		return view;
	}

}
