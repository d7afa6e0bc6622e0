/*
 * Tests of the traffic screens reached from the main screen: tagged post lists, the list chooser,
 * the map button, replies with their notifications, road condition reports, and the radio traffic
 * list with its cached data. click drains activities that were started earlier, clicks a view and
 * returns the intent the click started. open checks that intent's class and builds the screen, and
 * loaded waits until a list has rows. tickUntil advances the main looper clock while it waits, so
 * the main screen's timed checks for new posts, replies and reports run. Expected values come
 * straight from the server through Api, and a signed-in user is set through the static
 * ONLINE_USER.
 */
package com.fm1039.assistant.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.WeiboActivity.WeiboItem;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each test gets a fresh main screen from setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TrafficTest {
	private MmsPlayerActivity main;

	@Before
	public void setUp() {
		main = TestSupport.startMain();
	}

	/** Clicks a view and answers the screen it starts. */
	private static Intent click(Activity a, int id) {
		while (shadowOf(a).getNextStartedActivity() != null) ;
		// The loop above pops every activity started earlier, so the intent returned is one this
		// click started; null means the click started nothing.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Fails with a NullPointerException if intent is null.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static ListView loaded(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Waits until the list has an adapter with at least one row; up to 20 seconds.
		TestSupport.waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static WeiboItem first(WeiboActivity w) {
		return (WeiboItem) loaded(w, R.id.list_weibo).getAdapter().getItem(0);
	}

	/** Runs the main screen's heartbeat until the condition holds. */
	private static void tickUntil(String what, java.util.concurrent.Callable<Boolean> c) {
		// Each poll moves the looper clock 500 milliseconds before checking, so posted delays fall
		// due. For example, 10 polls advance 5 seconds of looper time within about 0.2 seconds of
		// real sleep.
		TestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return c.call();
		});
	}

	private static User login() {
		// The nick name test is what the chooser test expects on the user's own posts.
		User u = new User("test", "1004", "", "男", "淄博", "0", "0", "0", "", "1", "0");
		u.setPassword("test");
		// No server call is made; setting ONLINE_USER is what the screens below read as signed in.
		return MmsPlayerActivity.ONLINE_USER = u;
	}

	@Test
	public void trafficExposureAndLaunchExtraOpenTheTagsPosts() {
		WeiboActivity w = open(WeiboActivity.class, click(main, R.id.button_show_traffic));
		// The first post shown must have the TID that the server's check returns first for this
		// tag.
		assertEquals(Api.getWeiboCheck("路况直播", "-1").split(",")[0], first(w).getTID());
		w = open(WeiboActivity.class, click(main, R.id.bt_rep_break_rules));
		assertEquals(Api.getWeiboCheck("我要曝光", "-1").split(",")[0], first(w).getTID());
		for (int taxi : new int[] { -22, -21 }) {
			// TAXI_TAG -22 must open the 路况直播 list and -21 the 我要曝光 list.
			Intent launch = new Intent(RuntimeEnvironment.getApplication(), MmsPlayerActivity.class).putExtra("TAXI_TAG", taxi);
			MmsPlayerActivity m = Robolectric.buildActivity(MmsPlayerActivity.class, launch).setup().get();
			Intent started, weibo = null;
			// Every started activity is drained and the last WeiboActivity kept; if none started,
			// weibo is null and the assertion fails.
			while ((started = shadowOf(m).getNextStartedActivity()) != null)
				if (started.getComponent().getClassName().equals(WeiboActivity.class.getName())) weibo = started;
			assertEquals(taxi == -22 ? "路况直播" : "我要曝光", weibo.getStringExtra("WEIBO_TAG"));
		}
	}

	@Test
	public void chooserSwitchesTheList() {
		// A signed-in user is needed for the own-posts choice.
		login();
		WeiboActivity w = open(WeiboActivity.class, click(main, R.id.button_show_traffic));
		String newest = first(w).getTID();
		WeiboChooseDialog chooser = open(WeiboChooseDialog.class, click(w, R.id.button_all));
		chooser.findViewById(R.id.ll_weibo_me).performClick();
		// Choosing closes the chooser screen.
		assertTrue(chooser.isFinishing());
		ListView list = (ListView) w.findViewById(R.id.list_weibo);
		Object all = list.getAdapter();
		TestSupport.waitFor("my posts", () -> {
			// The same adapter object means the list has not reloaded yet.
			if (list.getAdapter() == all) return false;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (!"test".equals(((WeiboItem) list.getAdapter().getItem(i)).getNickName())) return false;
			return true;
		});
		Object mine = list.getAdapter();
		open(WeiboChooseDialog.class, click(w, R.id.button_all)).findViewById(R.id.ll_weibo_all).performClick();
		// Back on all posts, the newest TID must come first again.
		TestSupport.waitFor("all posts", () -> list.getAdapter() != mine && newest.equals(((WeiboItem) list.getAdapter().getItem(0)).getTID()));
	}

	@Test
	public void mapButtonOpensTrafficMap() {
		WeiboActivity w = open(WeiboActivity.class, click(main, R.id.bt_rep_break_rules));
		Intent map = click(w, R.id.button_traffic_map);
		assertEquals(TrafficMapActivity.class.getName(), map.getComponent().getClassName());
		// The exposure list opens the map with topic index -2; the default 0 means the extra was
		// missing.
		assertEquals(-2, map.getIntExtra("TOPIC_INDEX", 0));
	}

	@Test
	public void loadingTheLiveTrafficClearsItsCount() {
		// The start's own load of the first topic (路况直播) marks its newest post seen first.
		TestSupport.waitFor("start's load", () -> !"-1".equals(TaskCheckNewWeibo.LastVisitWeiboByTag.getLastTID("路况直播")));
		// Setting the last seen TID back to 110 makes the server's newer posts count as new again.
		TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID("路况直播", "110");
		tickUntil("count shown", () -> main.buttonShowTraffic.getText().length() > 0);
		// Loading the list's first row marks the tag's posts seen.
		first(open(WeiboActivity.class, click(main, R.id.button_show_traffic)));
		tickUntil("count cleared", () -> main.buttonShowTraffic.getText().length() == 0);
	}

	@Test
	public void repliesAreListedMarkedSeenAndOpenTheirPost() throws Exception {
		// Without a user, the replies button opens LoginActivity instead.
		Intent login = click(main, R.id.button_show_reply);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		User other = FindTest.login("李四", "abcdef");
		login();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// nanoTime makes the reply text unique, so the row found below is this run's reply.
		String reply = "回复" + System.nanoTime();
		Api.addReply(other, "107", reply);
		tickUntil("reply count", () -> main.buttonShowReply.getText().length() > 0);
		// A new reply raises both the button count and a notification.
		TestSupport.waitFor("notified", () -> shadowOf(nm).size() > 0);
		ReplyOfUserActivity r = open(ReplyOfUserActivity.class, click(main, R.id.button_show_reply));
		ListView list = loaded(r, R.id.list_reply);
		assertEquals(reply, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_reply_content)).getText().toString());
		// Opening the replies screen clears the notifications.
		assertEquals(0, shadowOf(nm).size());
		tickUntil("count cleared", () -> main.buttonShowReply.getText().length() == 0);
		// A later reply notifies again.
		Api.addReply(other, "107", reply + "又");
		// A reply after the seen mark notifies again.
		tickUntil("notified again", () -> shadowOf(nm).size() > 0);
		shadowOf(list).performItemClick(0);
		Intent post = shadowOf(r).getNextStartedActivity();
		assertEquals(AddReplysActivity.class.getName(), post.getComponent().getClassName());
		// Clicking a reply opens its post, 107, in AddReplysActivity.
		assertEquals("107", post.getStringExtra("TID"));
	}

	@Test
	public void roadConditionReportShowsUnderLiveTraffic() throws Exception {
		login();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.81);
		fix.setLongitude(118.05);
		fix.setTime(System.currentTimeMillis());
		// With permission granted and GPS enabled, the screen can read the last known fix of
		// 36.81, 118.05.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		RoadConditionActivity road = open(RoadConditionActivity.class, click(main, R.id.bt_my_road_condition));
		road.findViewById(R.id.rb_road_yd).performClick();
		String text = "路口事故" + System.nanoTime();
		((EditText) road.findViewById(R.id.edit_road_description)).setText(text);
		// The picture button returns the camera intent, answered below without a real camera.
		Intent camera = click(road, R.id.bt_road_take_pic);
		// The picture is written to the file the screen reads, and RESULT_OK is delivered with no
		// data.
		FileOutputStream out = new FileOutputStream(new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME));
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		shadowOf(road).receiveResult(camera, Activity.RESULT_OK, null);
		road.findViewById(R.id.bt_road_send).performClick();
		// Sending finishes the report screen once the server accepts it.
		TestSupport.waitFor("sent", road::isFinishing);

		WeiboActivity w = open(WeiboActivity.class, click(main, R.id.button_show_traffic));
		WeiboItem item = first(w);
		// The description is stored as LK2 and the fix's latitude as text.
		assertEquals(text, item.getLK2());
		assertEquals("36.81", item.getLatitude());
		assertNotEquals("", item.getImage());
		ListView list = (ListView) w.findViewById(R.id.list_weibo);
		View row = list.getAdapter().getView(0, null, list);
		TextView lk = (TextView) row.findViewById(R.id.text_weibo_lk);
		assertEquals("拥堵", lk.getText().toString());
		// The choice made by rb_road_yd shows as 拥堵 in opaque red, with the status image visible.
		assertEquals(0xFFFF0000, lk.getCurrentTextColor());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_weibo_lk_zt).getVisibility());
	}

	@Test
	public void roadConditionNeedsALogin() {
		RoadConditionActivity road = open(RoadConditionActivity.class, click(main, R.id.bt_my_road_condition));
		// Without a user, sending opens LoginActivity.
		Intent login = click(road, R.id.bt_road_send);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void radioTrafficLoadsRefreshesAndClosesAndItsCountClears() {
		TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setLastID(0);
		// With the last id at 0 and no saved data, every server report counts as new.
		TaskCheckNewRadioTraffic.LastVisitRadioTraffic.clearData();
		tickUntil("count shown", () -> main.buttonShowRadio.getText().length() > 0);
		RadioTrafficActivity r = open(RadioTrafficActivity.class, click(main, R.id.button_show_radio));
		ListView list = loaded(r, R.id.list_radio_traffic);
		String prev = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String time = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_radio_traffic_item_time)).getText().toString();
			// Each time text must sort at or before the one above it, so rows run newest first.
			assertTrue("newest first", prev == null || prev.compareTo(time) >= 0);
			prev = time;
		}
		tickUntil("count cleared", () -> main.buttonShowRadio.getText().length() == 0);
		String news = "新路况" + System.nanoTime();
		// A report added straight to the server must appear at the top after the refresh button.
		Api.get("/traffic/radio/add", "content", news);
		r.findViewById(R.id.button_refresh_rect).performClick();
		TestSupport.waitFor("newer report", () -> ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.text_radio_traffic_item_content)).getText().toString().equals(news));
		Intent map = click(r, R.id.button_traffic_map);
		assertEquals(TrafficMapActivity.class.getName(), map.getComponent().getClassName());
		r.findViewById(R.id.button_back).performClick();
		assertTrue(r.isFinishing());
		// A second instance, built directly, must also finish on the back key.
		RadioTrafficActivity again = open(RadioTrafficActivity.class, new Intent(main, RadioTrafficActivity.class));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void radioTrafficKeepsOnlyTheLastDaysReports() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// With a last id near the int maximum, the list shows only the cached data set below.
		TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setLastID(Integer.MAX_VALUE - 1);
		// The cached data holds two reports. One is an hour old, with percent-encoded content that
		// must show decoded; the other is 25 hours old.
		TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setData("[{\"lkid\":2,\"content\":\"%E6%98%A8\",\"addtime\":\""
				+ f.format(new Date(now - 3600000)) + "\"},{\"lkid\":1,\"content\":\"old\",\"addtime\":\""
				+ f.format(new Date(now - 25 * 3600000L)) + "\"}]");
		RadioTrafficActivity r = open(RadioTrafficActivity.class, new Intent(main, RadioTrafficActivity.class));
		ListView list = loaded(r, R.id.list_radio_traffic);
		// Only the hour-old report is shown.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("昨", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_radio_traffic_item_content)).getText().toString());
		// The 25-hour-old report is also removed from the saved data.
		assertFalse(TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getData().contains("old"));
	}
}
