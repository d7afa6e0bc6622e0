package com.fm1039.assistant.zb;

import static com.fm1039.assistant.zb.TestSupport.startMain;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.MmsPlayerActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 2, section 5: start, the top bar per tab, the 发现 tab and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(MmsPlayerActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSplashTabsAndTrafficPage() {
		MmsPlayerActivity main = startMain();
		assertEquals(FrontActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(5, main.getTabWidget().getChildCount());
		for (int i = 0; i < 5; i++) {
			assertNotNull(((ImageView) main.getTabWidget().getChildAt(i).findViewById(android.R.id.icon)).getDrawable());
		}
		assertEquals(0, main.tabHost.getCurrentTab());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_tab_01).getVisibility());
	}

	@Test
	public void tabsSetTheTopBar() throws Exception {
		MmsPlayerActivity main = startMain();
		String[] titles = new String[5];
		JSONArray list = new JSONObject(Api.getTitles()).getJSONArray("list");
		for (int i = 0; i < 5; i++) titles[i] = list.getString(i);
		waitFor("titles", () -> Arrays.equals(titles, main.titles));
		main.tabHost.setCurrentTab(1);
		for (int id : new int[] { R.id.button_back, R.id.button_traffic_map, R.id.button_all })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		assertEquals(View.GONE, main.getTabWidget().getVisibility());
		assertEquals(titles[1], text(main, R.id.text_top_content));
		main.tabHost.setCurrentTab(3);
		assertEquals("收听高清广播会消耗网络流量\n建议使用 WIFI 收听广播", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		main.tabHost.setCurrentTab(4);
		main.tabHost.setCurrentTab(3);
		assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing());
		main.tabHost.setCurrentTab(4);
		String before = text(main, R.id.text_top_content);
		idle(10000);
		assertEquals(new HashSet<>(Arrays.asList("更多", titles[4])), new HashSet<>(Arrays.asList(before, text(main, R.id.text_top_content))));
	}

	static String firstTid(String page) throws Exception {
		JSONArray tids = new JSONObject(page).getJSONObject("result").getJSONArray("topics").getJSONObject(0).names();
		int max = 0;
		for (int i = 0; i < tids.length(); i++) max = Math.max(max, tids.getInt(i));
		return String.valueOf(max);
	}

	static void lay(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 100000);
	}

	@Test
	public void findTabShowsTopicsPostsAndPages() throws Exception {
		MmsPlayerActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.list_part_weibo_list);
		waitFor("first topic's posts", () -> list.getAdapter() instanceof HeaderViewListAdapter);
		assertEquals("路况直播", main.textWeiboPart[0].getText().toString());
		assertEquals("我要曝光", main.textWeiboPart[1].getText().toString());
		WeiboAdapter first = (WeiboAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(firstTid(Api.getWeiboListByTag("路况直播", 10)), first.getList().get(0).getTID());
		assertEquals(10, first.getList().size());
		// paging: scrolled to the footer, the next page comes until the last
		lay(list);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		int total = Integer.parseInt(Api.getWeiboCheck("路况直播", "-1").split(",")[1]);
		while (first.getList().size() < total) {
			int size = first.getList().size();
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("next page", () -> first.getList().size() > size);
			lay(list);
		}
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("没了，就这些了", ShadowToast.getTextOfLatestToast());
		// another topic
		main.textWeiboPart[1].performClick();
		waitFor("other topic", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != first);
		WeiboAdapter other = (WeiboAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(firstTid(Api.getWeiboListByTag("我要曝光", 10)), other.getList().get(0).getTID());
	}

	@Test
	public void heartbeatShowsAndClearsCounts() throws Exception {
		MmsPlayerActivity.INTERVAL_WEIBO = 1234;
		TaskCheckNewWeibo.setRunning(false);
		TaskCheckNewRadioTraffic.setRunning(false);
		MmsPlayerActivity main = startMain();
		waitFor("polling time and posts", () -> MmsPlayerActivity.INTERVAL_WEIBO == 20000
				&& main.findViewById(R.id.list_part_weibo_list) != null && ((ListView) main.findViewById(R.id.list_part_weibo_list)).getAdapter() != null);
		// the 发现 tab's load has seen the newest posts of 路况直播: pretend none was seen
		TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID("路况直播", "0");
		String count = Api.getWeiboCheck("路况直播", "0");
		JSONArray radio = new JSONObject(Api.getRadioTrafficList(0)).getJSONArray("list");
		main.tickOfWeibo = 20000;
		idle(500);
		waitFor("counts", () -> main.buttonShowTraffic.getText().toString().equals(count)
				&& main.buttonShowRadio.getText().toString().equals(String.valueOf(radio.length())));
		TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID("路况直播", Api.getWeiboCheck("路况直播", "-1").split(",")[0]);
		TaskCheckNewRadioTraffic.LastVisitRadioTraffic.setLastID(radio.getJSONObject(0).getInt("lkid"));
		main.tickOfWeibo = 20000;
		idle(500);
		waitFor("cleared", () -> main.buttonShowTraffic.getText().length() == 0 && main.buttonShowRadio.getText().length() == 0);
	}
}
