/*
 * Covers the launcher screen as a whole: the splash request and five tabs, start-up with no
 * reachable server, and the top bar and prompt each tab sets. It also covers the 发现 tab's topics
 * and paging, and the heartbeat that fills and clears the new-item counts. Expected values are
 * read from the local server through Api inside each test, so the checks follow whatever data the
 * server holds. idle advances the main looper's clock without real waiting, which runs the
 * screen's timed work such as the title change and the heartbeat.
 */
package com.fm1039.assistant.zb;

import static com.fm1039.assistant.zb.TestSupport.startMain;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.*;
import static android.view.View.MeasureSpec.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import android.widget.AbsListView.OnScrollListener;

import com.bramelia.MmsPlayerActivity;

import java.time.Duration;
import java.util.*;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Start, the top bar per tab, the 发现 tab and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSplashTabsAndTrafficPage() {
		MmsPlayerActivity main = startMain();
		assertEquals(FrontActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(5, main.getTabWidget().getChildCount());
		for (int i = 0; i < 5; i++)
			assertNotNull(((ImageView) main.getTabWidget().getChildAt(i).findViewById(android.R.id.icon)).getDrawable());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_tab_01).getVisibility());
	}

	@Test
	public void firstStartWithoutTheServerShowsNoTopics() {
		Api.setServer("http://127.0.0.1:9");
		try {
			MmsPlayerActivity main = startMain();
			waitFor("tag list", () -> main.arraylistTag != null);
			assertEquals(0, main.arraylistTag.size());
		} finally {
			Api.setServer(RuntimeEnvironment.getApplication().getString(R.string.server_url));
		}
	}

	@Test
	public void tabsSetTheTopBar() throws Exception {
		MmsPlayerActivity main = startMain();
		JSONArray titles = new JSONObject(Api.getTitles()).getJSONArray("list");
		// Titles come from the server; the fifth one appearing in main.titles shows that the
		// start-up load is done.
		waitFor("titles", () -> titles.getString(4).equals(main.titles[4]));
		main.tabHost.setCurrentTab(1);
		for (int id : new int[] { R.id.button_back, R.id.button_traffic_map, R.id.button_all })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		// Tab 1 hides the tab bar and shows the back, map and all buttons.
		assertEquals(View.GONE, main.getTabWidget().getVisibility());
		main.tabHost.setCurrentTab(3);
		// Tab 3 first shows the traffic warning. After dismissing it and coming back, the latest
		// dialog must still be the same object, so no new prompt is built.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("收听高清广播会消耗网络流量"));
		prompt.dismiss();
		main.tabHost.setCurrentTab(4);
		main.tabHost.setCurrentTab(3);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		main.tabHost.setCurrentTab(4);
		String before = text(main, R.id.text_top_content);
		idle(10000);
		// After 10 s of looper time the top text must have switched between 更多 and the fifth
		// title. Comparing sets accepts either direction.
		assertEquals(new HashSet<>(Arrays.asList("更多", titles.getString(4))), new HashSet<>(Arrays.asList(before, text(main, R.id.text_top_content))));
	}

	static String newest(String page) throws Exception { // the server lists the newest first
		// Takes the first key name of the first topic object, which the tests compare with a
		// post's TID.
		return new JSONObject(page).getJSONObject("result").getJSONArray("topics").getJSONObject(0).names().getString(0);
	}

	static WeiboAdapter posts(ListView list) {
		// Returns null before the first load; after that it unwraps the header/footer wrapper.
		return list.getAdapter() == null ? null : (WeiboAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Lays the list out to its end and stops scrolling there, as the user's drag does. */
	static void scrollToEnd(ListView list) {
		// The ListView's own scroll listener is read by reflection and called directly, since no
		// drag happens. The 99999-pixel height lays out every row, so the last row is visible when
		// SCROLL_STATE_IDLE is reported.
		OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(99999, EXACTLY));
		list.layout(0, 0, 480, 99999);
		scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void findTabShowsTopicsPostsAndPages() throws Exception {
		MmsPlayerActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.list_part_weibo_list);
		waitFor("first topic's posts", () -> posts(list) != null);
		assertEquals("路况直播 我要曝光", main.textWeiboPart[0].getText() + " " + main.textWeiboPart[1].getText());
		WeiboAdapter first = posts(list);
		assertEquals(newest(Api.getWeiboListByTag("路况直播", 10)), first.getList().get(0).getTID());
		// scrolled to the footer: the next page until the last
		int total = Integer.parseInt(Api.getWeiboCheck("路况直播", "-1").split(",")[1]);
		// Pages hold 10 posts. With a total of 25, the loop checks sizes 10 and 20, and each check
		// is followed by a scroll that must load more. The final scroll finds nothing more and
		// shows the toast.
		for (int size = 10; size < total; size += 10) {
			assertEquals(size, first.getList().size());
			scrollToEnd(list);
			int s = size;
			waitFor("next page", () -> first.getList().size() > s);
		}
		scrollToEnd(list);
		assertEquals("没了，就这些了", ShadowToast.getTextOfLatestToast());
		main.textWeiboPart[1].performClick();
		waitFor("other topic", () -> posts(list) != first);
		assertEquals(newest(Api.getWeiboListByTag("我要曝光", 10)), posts(list).getList().get(0).getTID());
	}

	@Test
	public void postScreenLeavesTheFindTabsPaging() {
		MmsPlayerActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.list_part_weibo_list);
		waitFor("first topic's posts", () -> posts(list) != null);
		WeiboAdapter first = posts(list);
		while (shadowOf(main).getNextStartedActivity() != null) ;
		click(main, R.id.bt_rep_break_rules);
		WeiboActivity exposure = Robolectric.buildActivity(WeiboActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor("我要曝光's posts", () -> ((ListView) exposure.findViewById(R.id.list_weibo)).getAdapter() != null);
		// With the post screen open, scrolling the 发现 list must still load its next page.
		scrollToEnd(list);
		waitFor("page 2", () -> first.getList().size() > 10);
	}

	@Test
	public void refreshStandsBesideLogoutWhenLoggedIn() throws Exception {
		MmsPlayerActivity main = startMain();
		FindTest.login("张三", "123456");
		main.tabHost.setCurrentTab(2);
		View top = main.findViewById(R.id.layout_top), refresh = main.findViewById(R.id.button_refresh), logout = main.findViewById(R.id.button_logout);
		// Lays out the top bar at 480 by 96 so the positions are real. The refresh button must end
		// at or left of logout's left edge.
		top.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(96, EXACTLY));
		top.layout(0, 0, 480, 96);
		assertEquals(View.VISIBLE, logout.getVisibility());
		assertTrue(refresh.getRight() > 0 && refresh.getRight() <= logout.getLeft());
	}

	@Test
	public void heartbeatShowsAndClearsCounts() throws Exception {
		// Set to 1234 so the wait below can see it replaced by 20000 during start-up.
		MmsPlayerActivity.INTERVAL_WEIBO = 1234;
		MmsPlayerActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.list_part_weibo_list);
		waitFor("polling time, posts", () -> MmsPlayerActivity.INTERVAL_WEIBO == 20000 && posts(list) != null);
		// the 发现 tab's load has seen all of 路况直播
		TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID("路况直播", "0");
		String count = Api.getWeiboCheck("路况直播", "0");
		JSONArray radio = new JSONObject(Api.getRadioTrafficList(0)).getJSONArray("list");
		// tickOfWeibo is set equal to the polling period. Half a second of looper time is then
		// expected to run the heartbeat check.
		main.tickOfWeibo = 20000;
		idle(500);
		waitFor("counts", () -> main.buttonShowTraffic.getText().toString().equals(count)
				&& main.buttonShowRadio.getText().toString().equals(String.valueOf(radio.length())));
		// Marking the newest TID and the newest radio id as seen must clear both buttons on the
		// next beat.
		TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID("路况直播", Api.getWeiboCheck("路况直播", "-1").split(",")[0]);
		TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setLastID(radio.getJSONObject(0).getInt("lkid"));
		main.tickOfWeibo = 20000;
		idle(500);
		waitFor("cleared", () -> main.buttonShowTraffic.getText().length() == 0 && main.buttonShowRadio.getText().length() == 0);
	}
}
