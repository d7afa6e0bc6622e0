/*
 * Turns a list of Weather entries into list rows, each with an icon and a text block of date,
 * weekday, weather and temperature. Every getView call inflates a fresh row, and convertView is
 * never reused.
 */
package com.fm1039.assistant.zb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class WeatherAdapter extends BaseAdapter {

	private ArrayList<Weather> list;
	private LayoutInflater inflater;

	public WeatherAdapter(LayoutInflater inflater, ArrayList<Weather> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());

		// AM_PM is 0 before noon, which picks getImage01; afternoon and evening pick getImage02.
		int amPm = c.get(Calendar.AM_PM);

		Weather weather = list.get(position);
		View view = inflater.inflate(R.layout.layout_weather_item, parent, false);

		ImageView iconImage = (ImageView) view.findViewById(R.id.image_weather_day_icon);
		// 得到图标
		int icon = (amPm == 0) ? weather.getImage01() : weather.getImage02();
		// A chosen value of 99 falls back to getImage01. Icons index WEATHER_ICONS shifted by one,
		// so icon 0 reads slot 1 and the table needs one slot past the largest icon.
		if (icon == 99) {
			icon = weather.getImage01();
		}
		iconImage.setBackgroundResource(Constant.WEATHER_ICONS[icon + 1]);

		// 设置天气内容
		TextView dayContent = (TextView) view.findViewById(R.id.text_weather_day_content);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d");
		// Dates print as year.month.day with no zero padding, in the fixed GMT+08:00 zone whatever
		// the device zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// getWeekDay is 1-based: a value of 1 reads WEEKS[0].
		dayContent.setText(String.format("%s  %s\n%s\n温度  %s", sdf.format(weather.getDay()),
				Constant.WEEKS[weather.getWeekDay() - 1], weather.getWeather(),
				weather.getTemplate()));

		return view;
	}
}
