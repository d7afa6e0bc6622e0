package com.fm1039.assistant.zb;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * One day of a city's forecast (TaskLoadWeatherList): its date, weather, temperature and the icon
 * codes for day and night (99: as by day).
 */
public class Weather {
	private Date day;
	private String weather, template;
	private int image01, image02;

	public Weather(Date day, String weather, String template, int image01, int image02) {
		this.day = day;
		this.weather = weather;
		this.template = template;
		this.image01 = image01;
		this.image02 = image02;
	}

	public Date getDay() {
		return day;
	}

	/** Calendar.DAY_OF_WEEK of the day in UTC+8 (1 is Sunday). */
	public int getWeekDay() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		c.setTime(day);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public String getWeather() {
		return weather;
	}

	public String getTemplate() {
		return template;
	}

	public int getImage01() {
		return image01;
	}

	public int getImage02() {
		return image02;
	}
}
