/*
 * Fetches the weather JSON for params[0] and the traffic restriction JSON in the background. On
 * the UI thread an empty part falls back to WeatherManager's saved copy; an empty weather part
 * also brings back its saved date. It then fills the today, tomorrow and day-after panels plus the
 * restriction and car-wash texts. onPreExecute swaps the refresh button for a spinner and disables
 * the list button, and the finally block restores both.
 */
package com.fm1039.assistant.zb;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;

import com.bramelia.MmsPlayerActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLoadWeather extends AsyncTask<String, Void, String[]> {
	protected Context context;

	public TaskLoadWeather(Context context){
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		MmsPlayerActivity main = (MmsPlayerActivity)context;
		main.buttonReportWeatherRefresh.setVisibility(View.GONE);
		main.pbReportWeatherRefresh.setVisibility(View.VISIBLE);
		main.buttonReportToList.setEnabled(false);
		
	}

	@Override
	protected String[] doInBackground(String... params) {
		
		return new String[]{Api.getWeather(params[0]), Api.getXX()};
	}

	@Override
	protected void onPostExecute(String[] result) {
		MmsPlayerActivity main = (MmsPlayerActivity)context;
		Date today = new Date();
		// The refresh label defaults to today and is replaced by the saved date when saved weather
		// is used.
		String date = DateFormat.format("更新时间 yyyy-MM-dd", today).toString();
		WeatherManager manager = WeatherManager.getInstance(context);
		//result[0]为天气信息的json字符串，result[1]为限行信息的json字符串，返回的字符串若有空的，取之前保存的
		if(result[0].trim().length() == 0){
			result[0] = manager.getContent();
			date = manager.getDate();
		}
		if(result[1].trim().length() == 0){
			result[1] = manager.getXX();
		}
		
		try {
			JSONObject object = new JSONObject(result[0]);
			JSONObject object_xx = new JSONObject(result[1]);
			// If the weather status is false, the panels keep their old content and nothing is
			// saved.
			if(object.getBoolean("status")){
				//根据时间，显示不同的天气
				Calendar c = Calendar.getInstance();
				c.setTime(today);
				//AM_PM：0为上午，1为下午
				int hh = c.get(Calendar.AM_PM);
				
				JSONObject info = object.getJSONObject("weatherinfo");
				
				// The save happens before individual fields are read, so a response with a bad
				// later field is still cached. On fallback, the saved copy is rewritten with
				// itself.
				WeatherManager.getInstance(context).save(result[0], result[1], date);
				
				// Morning uses img1 and afternoon uses img2. A value of 99 falls back to img1, and
				// anything above 32 there becomes 0. The array index is icon+1, so in the
				// afternoon img2 "99" with img1 "40" selects WEATHER_ICONS[1].
				int icon = Integer.valueOf(info.getString(hh == 0 ? "img1" : "img2"));
				if (icon == 99) {
					icon = Integer.valueOf(info.getString("img1"));
					if (icon > 32) {
						icon = 0;
					}
				}
				main.imageReportWeatherToday.setBackgroundResource(Constant.WEATHER_ICONS[icon+1]);
				// DAY_OF_WEEK runs 1 to 7 starting on Sunday, so subtracting 1 gives WEEKS indexes
				// 0 to 6.
				main.textReportWeatherTodayDate.setText(String.format("%s  %s", DateFormat.format("yyyy.M.d", today), Constant.WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1]));
				main.textReportWeatherTodayContent.setText(String.format("%s\n%s", info.getString("weather1"), info.getString("temp1")));
				
				//根据限行信息显示提示
				if (object_xx.getBoolean("status")) {
					int today1 = object_xx.getInt("today1");
					int today2 = object_xx.getInt("today2");
					// today1 of -1 means no restriction; otherwise both numbers are shown.
					if (today1 == -1) {
						main.textReportTomorrowXX.setText("今日 不限号");
					} else {
						main.textReportTomorrowXX.setText(String.format("今日限行  %d | %d", today1, today2));
					}
				} else {
					main.textReportTomorrowXX.setText("今日限行  未知");
				}
				main.textReportTodayXC.setText(String.format("今日：%s洗车", info.getString("index_xc")));
				
				// Tomorrow uses img3 and img4 with the same 99 and 32 rule.
				icon = Integer.valueOf(info.getString(hh == 0 ? "img3" : "img4"));
				if (icon == 99) {
					icon = Integer.valueOf(info.getString("img3"));
					if (icon > 32) {
						icon = 0;
					}
				}
				main.imageReportWeatherTomorrow.setBackgroundResource(Constant.WEATHER_ICONS[icon+1]);
				main.textReportWeatherTomorrowContent.setText(String.format("明天\n%s", info.getString("temp2")));
				
				// The day after tomorrow uses img5 and img6 with the same rule.
				icon = Integer.valueOf(info.getString(hh == 0 ? "img5" : "img6"));
				if (icon == 99) {
					icon = Integer.valueOf(info.getString("img5"));
					if (icon > 32) {
						icon = 0;
					}
				}
				main.imageReportWeatherAfterTomorrow.setBackgroundResource(Constant.WEATHER_ICONS[icon+1]);
				main.textReportWeatherAfterTomorrowContent.setText(String.format("后天\n%s", info.getString("temp3")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// finally runs whatever the outcome, including exceptions, so the refresh controls
			// always come back and the list button is re-enabled.
			main.buttonReportWeatherRefresh.setVisibility(View.VISIBLE);
			main.pbReportWeatherRefresh.setVisibility(View.GONE);
			main.textReportWeatherRefresh.setText(date);
			main.buttonReportToList.setEnabled(true);
		}
	}
	
}
