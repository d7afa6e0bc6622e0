package com.fm1039.assistant.zb;

import static com.fm1039.assistant.zb.MainTest.idle;
import static com.fm1039.assistant.zb.MainTest.text;
import static com.fm1039.assistant.zb.TestSupport.startMain;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.socketclient.SocketClientThread;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Issue 8 (the 更多 page) and the 更多 part of issue 2. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	static MmsPlayerActivity main() {
		MmsPlayerActivity main = startMain();
		shadowOf(main).getNextStartedActivity(); // the splash
		return main;
	}

	static <T extends Activity> T open(MmsPlayerActivity main, int button, Class<T> type) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void weatherShown(MmsPlayerActivity main, String answer) throws Exception {
		JSONObject info = new JSONObject(answer).getJSONObject("weatherinfo");
		waitFor("weather", () -> text(main, R.id.text_report_weather_today_content).equals(info.getString("weather1") + "\n" + info.getString("temp1")));
	}

	@Test
	public void weatherPanelCityAndForecast() throws Exception {
		MmsPlayerActivity main = main();
		String zibo = Api.getWeather("101120301");
		weatherShown(main, zibo);
		JSONObject xx = new JSONObject(Api.getXX());
		assertEquals(xx.getInt("today1") == -1 ? "今日 不限号" : String.format("今日限行  %d | %d", xx.getInt("today1"), xx.getInt("today2")),
				text(main, R.id.text_report_tomorrow_xx));
		// refresh without the server: the last saved weather
		main.textReportWeatherTodayContent.setText("");
		Api.setServer("http://127.0.0.1:9");
		try {
			main.findViewById(R.id.button_report_weather_refresh).performClick();
			weatherShown(main, zibo);
		} finally {
			Api.setServer(main.getString(R.string.server_url));
		}
		assertEquals(View.VISIBLE, main.textReportTomorrowXX.getVisibility());
		// the city picker
		main.findViewById(R.id.button_report_city).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, request.intent).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.list_city);
		assertEquals(0, cities.getCheckedItemPosition());
		cities.performItemClick(null, 1, 1);
		shadowOf(main).receiveResult(request.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		weatherShown(main, Api.getWeather("101120101"));
		assertEquals("济南", main.buttonReportCity.getText().toString());
		assertEquals("101120101", CityManager.getInstance(main).getDefaultCity());
		assertEquals(View.INVISIBLE, main.textReportTomorrowXX.getVisibility());
		// 天气预报: its buttons are tapped
		WeatherActivity weather = open(main, R.id.button_report_weather_to_list, WeatherActivity.class);
		assertEquals("济南天气", ((TextView) weather.findViewById(R.id.text_top_content)).getText().toString());
		waitFor("forecast", () -> weather.listWeather.getAdapter() != null && weather.listWeather.getAdapter().getCount() == 6);
		weather.listWeather.setAdapter(null);
		weather.findViewById(R.id.button_refresh).performClick();
		waitFor("refreshed", () -> weather.listWeather.getAdapter() != null);
		weather.findViewById(R.id.button_back).performClick();
		assertTrue(weather.isFinishing());
	}

	@Test
	public void carsAddedAndRemoved() {
		MmsPlayerActivity main = main();
		main.findViewById(R.id.button_more_car).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CarActivity cars = Robolectric.buildActivity(CarActivity.class, request.intent).setup().get();
		ListView list = (ListView) cars.findViewById(R.id.list_car);
		cars.findViewById(R.id.button_car_add).performClick();
		assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
		for (String plate : new String[] { "鲁C12345", "鲁C67890" }) {
			((EditText) cars.findViewById(R.id.edit_car_plate)).setText(plate);
			((EditText) cars.findViewById(R.id.edit_car_engine)).setText("123456");
			cars.findViewById(R.id.button_car_add).performClick();
		}
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(1, list.getAdapter().getCount());
		cars.findViewById(R.id.button_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cars).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery_car);
		assertEquals("鲁C67890", ((CarManager.CarItem) gallery.getAdapter().getItem(0)).plate);
		assertEquals(1, gallery.getAdapter().getCount());
	}

	static int moreIcon(MmsPlayerActivity main) {
		return shadowOf(((ImageView) main.getTabWidget().getChildAt(4).findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bulletinsMarkUntilRead() throws Exception {
		MmsPlayerActivity main = main();
		idle(10000);
		waitFor("new mark", () -> moreIcon(main) == R.drawable.image_a_05_new && text(main, R.id.button_more_bulletin).startsWith("公告信息  "));
		BulletinActivity bulletins = open(main, R.id.button_more_bulletin2, BulletinActivity.class);
		assertEquals(R.drawable.image_a_05, moreIcon(main));
		int count = new JSONObject(Api.getBulletin(null)).getJSONArray("list").length();
		ListView list = (ListView) bulletins.findViewById(R.id.list_bulletin);
		waitFor("bulletins", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		((Button) main.findViewById(R.id.button_more_bulletin)).setText("");
		idle(60000);
		waitFor("next load", () -> text(main, R.id.button_more_bulletin).equals("公告信息"));
		assertEquals(R.drawable.image_a_05, moreIcon(main));
	}

	@Test
	public void aboutAppsAndSuggestion() throws Exception {
		MmsPlayerActivity main = main();
		AboutActivity about = open(main, R.id.button_more_about, AboutActivity.class);
		assertEquals("交通广播", ((TextView) about.findViewById(R.id.text_about_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());
		RecommendAppActivity apps = open(main, R.id.iv_main_more_app, RecommendAppActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.list_recommend_app);
		JSONObject first = new JSONObject(Api.getRecommendApps()).getJSONArray("list").getJSONObject(0);
		waitFor("apps", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertEquals(first.getString("url"), shadowOf(apps).getNextStartedActivity().getDataString());
		SuggestionActivity suggestion = open(main, R.id.button_suggestion, SuggestionActivity.class);
		suggestion.findViewById(R.id.button_suggestion_send).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) suggestion.findViewById(R.id.edit_suggestion_content)).setText("希望增加路况语音播报 " + System.nanoTime());
		suggestion.findViewById(R.id.button_suggestion_send).performClick();
		waitFor("sent", suggestion::isFinishing);
		assertEquals("感谢您的意见反馈", ShadowToast.getTextOfLatestToast());
	}

	static void versionCode(int code) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(code);
	}

	@Test
	public void versionCheckAndUpdate() throws Exception {
		versionCode(0);
		MmsPlayerActivity main = main();
		waitFor("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(text(main, R.id.button_more_check).startsWith("检查软件版本  "));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor("install", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
		versionCode(1);
		main.findViewById(R.id.button_more_check).performClick();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		waitFor("up to date", () -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("检查软件版本", text(main, R.id.button_more_check));
	}

	@Test
	public void exitAsksFirst() {
		MmsPlayerActivity main = main();
		main.findViewById(R.id.iv_main_more_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(main.isFinishing() || dialog.isShowing());
		new SocketClientThread();
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		main.findViewById(R.id.iv_main_more_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(7, main.getSharedPreferences("sound", Context.MODE_PRIVATE).getInt("music_volume", -1));
		assertEquals(null, SocketClientThread.getInstance());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(main.isFinishing());
	}
}
