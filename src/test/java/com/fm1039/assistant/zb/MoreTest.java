/*
 * Robolectric tests that drive the main screen's 更多 tab and its weather panel by real clicks, then
 * compare what the started screens, dialogs, toasts and views show with answers fetched straight
 * from the server through Api. open, button and weatherShown are shared helpers; TrafficTest and
 * MainTest use the same pattern. Each test starts from TestSupport.startMain. A child screen's
 * result reaches the main screen only through an explicit receiveResult call, so each test passes
 * back the child's result code and intent after finishing it.
 */
package com.fm1039.assistant.zb;

import static com.fm1039.assistant.zb.MainTest.click;
import static com.fm1039.assistant.zb.MainTest.idle;
import static com.fm1039.assistant.zb.MainTest.text;
import static com.fm1039.assistant.zb.TestSupport.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.media.AudioManager;
import android.view.View;
import android.widget.*;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.socketclient.SocketClientThread;

import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The 更多 tab and the screens it opens, and the weather panel with its city. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Clicks the button, takes the activity that the click started for a result, checks its class,
	 * and builds that activity from the same intent through setup. If the click started nothing
	 * for a result, next is null and the call fails with a NullPointerException.
	 */
	static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		click(from, button);
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/**
	 * Presses the button with the given DialogInterface id on the most recently shown alert
	 * dialog, then calls MainTest.idle with 0.
	 */
	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	/**
	 * Reads weatherinfo from a raw weather answer and waits up to 20 seconds for today's content
	 * view. It must show weather1, a newline, then temp1; otherwise waitFor fails the test.
	 */
	static void weatherShown(MmsPlayerActivity main, String answer) throws Exception {
		JSONObject info = new JSONObject(answer).getJSONObject("weatherinfo");
		waitFor("weather", () -> text(main, R.id.text_report_weather_today_content).equals(info.getString("weather1") + "\n" + info.getString("temp1")));
	}

	@Test
	public void startWithAnotherSavedCityHidesZibosLines() {
		// The city is saved before startMain, so the main screen reads it while it is being
		// created.
		CityManager.getInstance(RuntimeEnvironment.getApplication()).setDefaultCity("101120101");
		MmsPlayerActivity main = startMain();
		assertEquals("济南", main.buttonReportCity.getText().toString());
		assertEquals(View.INVISIBLE, main.textReportTomorrowXX.getVisibility());
		assertEquals(View.INVISIBLE, main.textReportTodayXC.getVisibility());
	}

	@Test
	public void weatherPanelCityAndForecast() throws Exception {
		MmsPlayerActivity main = startMain();
		// With no city saved, the panel must show the answer for code 101120301, which is fetched
		// directly here as the expected value.
		String zibo = Api.getWeather("101120301");
		weatherShown(main, zibo);
		JSONObject xx = new JSONObject(Api.getXX());
		int t1 = xx.getInt("today1");
		// Worked example: today1 3 and today2 8 give "今日限行  3 | 8"; today1 -1 gives "今日 不限号" and
		// today2 is not read.
		assertEquals(t1 == -1 ? "今日 不限号" : "今日限行  " + t1 + " | " + xx.getInt("today2"), text(main, R.id.text_report_tomorrow_xx));
		// without the server: the last saved one
		main.textReportWeatherTodayContent.setText("");
		// The text was cleared first, so the wait can pass only if the refresh writes the saved
		// answer back. Port 9 on the local host stands in for an unreachable server.
		Api.setServer("http://127.0.0.1:9");
		try {
			click(main, R.id.button_report_weather_refresh);
			weatherShown(main, zibo);
		} finally {
			// The server is restored in finally, so the steps below and later tests reach the real
			// server even if the wait fails.
			Api.setServer(main.getString(R.string.server_url));
		}
		assertEquals(View.VISIBLE, main.textReportTomorrowXX.getVisibility());
		// The checked position 0 below is the city currently shown.
		CityActivity city = open(main, R.id.button_report_city, CityActivity.class);
		ListView cities = (ListView) city.findViewById(R.id.list_city);
		assertEquals(0, cities.getCheckedItemPosition());
		// Picking row 1 selects code 101120101, as the checks after the result show.
		cities.performItemClick(null, 1, 1);
		// The request intent names CityActivity so it matches the earlier start for a result; the
		// city's result code and intent go back to the main screen.
		shadowOf(main).receiveResult(new Intent(main, CityActivity.class), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		weatherShown(main, Api.getWeather("101120101"));
		assertEquals("济南", main.buttonReportCity.getText().toString());
		assertEquals("101120101", CityManager.getInstance(main).getDefaultCity());
		// The forecast screen is started with a plain start, so its intent comes from
		// getNextStartedActivity and not the for-result queue.
		click(main, R.id.button_report_weather_to_list);
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor("forecast", () -> weather.listWeather.getAdapter() != null && weather.listWeather.getAdapter().getCount() == 6);
		// Clearing the adapter means the refresh wait passes only when the refresh sets a new one.
		weather.listWeather.setAdapter(null);
		click(weather, R.id.button_refresh);
		waitFor("refreshed", () -> weather.listWeather.getAdapter() != null);
		click(weather, R.id.button_back);
		assertTrue(weather.isFinishing());
	}

	@Test
	public void carsAddedAndRemoved() {
		MmsPlayerActivity main = startMain();
		CarActivity cars = open(main, R.id.button_more_car, CarActivity.class);
		ListView list = (ListView) cars.findViewById(R.id.list_car);
		// Each plate is typed and added in turn, so the list holds two rows in this order.
		for (String plate : new String[] { "鲁C12345", "鲁C67890" }) {
			((EditText) cars.findViewById(R.id.edit_car_plate)).setText(plate);
			click(cars, R.id.button_car_add);
		}
		// Clicking row 0, the first plate, asks for confirmation; the positive button removes it.
		list.performItemClick(null, 0, 0);
		button(BUTTON_POSITIVE);
		click(cars, R.id.button_back);
		// This screen returns no intent, only its result code, so null data is passed back.
		shadowOf(main).receiveResult(new Intent(main, CarActivity.class), shadowOf(cars).getResultCode(), null);
		Adapter gallery = ((Gallery) main.findViewById(R.id.gallery_car)).getAdapter();
		// Count and plate are joined into one string, so a failure shows both: one car left, the
		// second plate.
		assertEquals("1 鲁C67890", gallery.getCount() + " " + ((CarManager.CarItem) gallery.getItem(0)).plate);
	}

	static int moreIcon(MmsPlayerActivity main) {
		// Icon of the tab at index 4, given as the drawable resource id it was created from.
		return shadowOf(((ImageView) main.getTabWidget().getChildAt(4).findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bulletinsMarkUntilRead() throws Exception {
		MmsPlayerActivity main = startMain();
		idle(10000);
		// The button text starts with the label and two spaces while the new mark is shown.
		waitFor("new mark", () -> moreIcon(main) == R.drawable.image_a_05_new && text(main, R.id.button_more_bulletin).startsWith("公告信息  "));
		BulletinActivity bulletins = open(main, R.id.button_more_bulletin2, BulletinActivity.class);
		// The expected row count comes from the server's bulletin list, fetched with a null
		// argument.
		int count = new JSONObject(Api.getBulletin(null)).getJSONArray("list").length();
		ListView list = (ListView) bulletins.findViewById(R.id.list_bulletin);
		waitFor("bulletins", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		((Button) main.findViewById(R.id.button_more_bulletin)).setText("");
		idle(60000);
		// The button text was cleared before idling, so this passes only once a later load
		// rewrites it. The load must show the plain label and the normal icon because the
		// bulletins were viewed.
		waitFor("next load, not new", () -> text(main, R.id.button_more_bulletin).equals("公告信息") && moreIcon(main) == R.drawable.image_a_05);
	}

	@Test
	public void aboutAppsAndSuggestion() throws Exception {
		MmsPlayerActivity main = startMain();
		AboutActivity about = open(main, R.id.button_more_about, AboutActivity.class);
		// Name and version are joined so one assertion checks both views.
		assertEquals("交通广播 版本 1.0", text(about, R.id.text_about_name) + " " + text(about, R.id.text_about_version));
		RecommendAppActivity apps = open(main, R.id.iv_main_more_app, RecommendAppActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.list_recommend_app);
		waitFor("apps", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// Clicking the first app starts an activity whose data is the url of the first entry in
		// the server's list.
		assertEquals(new JSONObject(Api.getRecommendApps()).getJSONArray("list").getJSONObject(0).getString("url"),
				shadowOf(apps).getNextStartedActivity().getDataString());
		SuggestionActivity suggestion = open(main, R.id.button_suggestion, SuggestionActivity.class);
		// Sending with the field empty shows a prompt toast and leaves the screen open.
		click(suggestion, R.id.button_suggestion_send);
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) suggestion.findViewById(R.id.edit_suggestion_content)).setText("希望增加路况语音播报 ");
		click(suggestion, R.id.button_suggestion_send);
		// The text typed before this send ends in a space, and the send must still go through and
		// finish the screen.
		waitFor("sent", suggestion::isFinishing);
		assertEquals("感谢您的意见反馈", ShadowToast.getTextOfLatestToast());
	}

	static void versionCode(int code) {
		// Sets the version code that the package manager reports for this app, so the app's own
		// version check reads it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.fm1039.assistant.zb").setLongVersionCode(code);
	}

	@Test
	public void versionCheckAndUpdate() throws Exception {
		// With code 0 the check at start offers an update in a dialog.
		versionCode(0);
		MmsPlayerActivity main = startMain();
		waitFor("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(text(main, R.id.button_more_check).startsWith("检查软件版本  "));
		button(BUTTON_POSITIVE);
		// Accepting the dialog downloads a file and starts an install intent with the
		// package-archive MIME type. The check on the next line requires that file to be
		// non-empty.
		waitFor("install", () -> "application/vnd.android.package-archive".equals(shadowOf(main).peekNextStartedActivity().getType()));
		assertTrue(new File(shadowOf(main).peekNextStartedActivity().getData().getPath()).length() > 0);
		// With code 1 a manual check reports the app up to date and the button loses its suffix.
		versionCode(1);
		click(main, R.id.button_more_check);
		waitFor("up to date", () -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("检查软件版本", text(main, R.id.button_more_check));
	}

	@Test
	public void exitAsksFirst() {
		MmsPlayerActivity main = startMain();
		click(main, R.id.iv_main_more_exit);
		button(BUTTON_NEGATIVE);
		// The negative button closes the dialog and keeps the screen running.
		assertFalse(main.isFinishing() || ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A socket client is created before the exit; after the confirmed exit, getInstance must
		// return null.
		new SocketClientThread();
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		click(main, R.id.iv_main_more_exit);
		button(BUTTON_POSITIVE);
		// The music stream volume set above, 7, is saved under music_volume in the sound
		// preferences at exit.
		assertEquals(7, main.getSharedPreferences("sound", Context.MODE_PRIVATE).getInt("music_volume", -1));
		assertNull(SocketClientThread.getInstance());
		// The confirmed exit kills this process and finishes the screen.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()) && main.isFinishing());
	}
}
