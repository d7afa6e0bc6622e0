package com.fm1039.assistant.zb;

import static com.fm1039.assistant.zb.TestSupport.startMain;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.WeiboActivity.WeiboItem;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: the 发现 tab's lists, rows, maps, sending a post and search. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	static WeiboAdapter adapter(MmsPlayerActivity main) {
		ListAdapter a = ((ListView) main.findViewById(R.id.list_part_weibo_list)).getAdapter();
		return a instanceof HeaderViewListAdapter ? (WeiboAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter() : null;
	}

	static MmsPlayerActivity findTab() {
		MmsPlayerActivity main = startMain();
		main.tabHost.setCurrentTab(1);
		waitFor("posts", () -> adapter(main) != null);
		return main;
	}

	static User login(String name, String password) throws Exception {
		User u = TaskLogin.toUser(new JSONObject(Api.login(name, password, "0")).getJSONObject("user"));
		u.setPassword(password);
		return MmsPlayerActivity.ONLINE_USER = u;
	}

	static WeiboAdapter newList(MmsPlayerActivity main, WeiboAdapter before) {
		waitFor("list", () -> adapter(main) != null && adapter(main) != before);
		return adapter(main);
	}

	/** Picks a list in the chooser that button_all opens. */
	static void choose(MmsPlayerActivity main, int id) {
		main.findViewById(R.id.button_all).performClick();
		Intent intent = next(main);
		assertTrue(intent.getBooleanExtra("ISMAINPARTWEIBO", false));
		Robolectric.buildActivity(WeiboChooseDialog.class, intent).setup().get().findViewById(id).performClick();
	}

	static boolean started(Activity from, Class<?> what) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(what.getName())) return true;
		return false;
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void lay(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 100000);
	}

	static File file(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	@Test
	public void chooserSwitchesLists() throws Exception {
		MmsPlayerActivity main = findTab();
		WeiboAdapter all = adapter(main);
		choose(main, R.id.ll_weibo_me);
		waitFor("login", () -> started(main, LoginActivity.class));
		login("张三", "123456");
		choose(main, R.id.ll_weibo_me);
		WeiboAdapter me = newList(main, all);
		for (WeiboItem item : me.getList()) assertEquals("1001", item.getUID());
		choose(main, R.id.ll_weibo_friend);
		WeiboAdapter friends = newList(main, me);
		assertFalse(friends.getList().isEmpty());
		for (WeiboItem item : friends.getList()) assertTrue(item.getUID().equals("1002") || item.getUID().equals("1000"));
		choose(main, R.id.ll_weibo_all);
		assertEquals(all.getList().get(0).getTID(), newList(main, friends).getList().get(0).getTID());
	}

	@Test
	public void nearbyListShowsDistancesWithoutOwnPosts() throws Exception {
		MmsPlayerActivity main = findTab();
		login("张三", "123456");
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// at 张三's post 116; posts 115 and 117 are 0.002° and 0.003° away: about 348 m
		fix.setLatitude(36.83);
		fix.setLongitude(118.085);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		WeiboAdapter before = adapter(main);
		choose(main, R.id.ll_weibo_near);
		WeiboAdapter near = newList(main, before);
		int last = 0;
		for (WeiboItem item : near.getList()) {
			assertFalse(item.getNickName().equals("张三"));
			assertTrue(Integer.parseInt(item.getDisStr()) >= last);
			last = Integer.parseInt(item.getDisStr());
		}
		int first = Integer.parseInt(near.getList().get(0).getDisStr());
		assertTrue(first > 340 && first < 355);
		TextView distance = (TextView) near.getView(0, null, null).findViewById(R.id.text_weibo_distance);
		assertEquals(View.VISIBLE, distance.getVisibility());
		assertEquals(String.valueOf(first), distance.getText().toString());
	}

	@Test
	public void fireListIsHottestFirstAndPagesToTheLast() throws Exception {
		MmsPlayerActivity main = findTab();
		choose(main, R.id.ll_weibo_fire);
		WeiboAdapter fire = newList(main, adapter(main));
		int pages = new JSONObject(Api.getWeiboByFire("路况直播", null, 10, 1)).getInt("total_page");
		assertEquals("101", fire.getList().get(0).getTID());
		ListView list = (ListView) main.findViewById(R.id.list_part_weibo_list);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int page = 1; page < pages; page++) {
			int size = fire.getList().size();
			lay(list);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("page", () -> fire.getList().size() > size);
		}
		lay(list);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("没了，就这些了", ShadowToast.getTextOfLatestToast());
	}

	static int topic(MmsPlayerActivity main, String name) {
		for (int i = 0; ; i++) if (main.textWeiboPart[i].getText().toString().equals(name)) return i;
	}

	static void tap(MapView map) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensAndPlayTheClip() throws Exception {
		User u = login("李四", "abcdef");
		String word = "行" + System.nanoTime();
		new JSONObject(Api.sendWeibo(u, "吐槽大会", word + "[微笑]", new File("stubs/server/data/find_pic_1.png"),
				new File("stubs/server/data/find_clip.mp3"), 3, "", "")).getString("tid");
		MmsPlayerActivity main = findTab();
		WeiboAdapter before = adapter(main);
		main.textWeiboPart[topic(main, "吐槽大会")].performClick();
		WeiboAdapter list = newList(main, before);
		WeiboItem item = list.getList().get(0);
		assertEquals(word + "[微笑]", item.getRawContent());
		View row = list.getView(0, null, null);
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.text_weibo_content)).getText();
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
		row.findViewById(R.id.image_weibo_face).performClick();
		assertEquals("1002", next(main).getStringExtra("WEIBO_USER_ID"));
		waitFor("picture", () -> row.findViewById(R.id.image_weibo_pic).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.image_weibo_pic).performClick();
		assertEquals(item.getImageBig(), next(main).getStringExtra("WEIBO_IMAGE_URL"));
		row.findViewById(R.id.button_weibo_replys).performClick();
		assertEquals(item.getTID(), next(main).getStringExtra("TID"));
		ListView lv = (ListView) main.findViewById(R.id.list_part_weibo_list);
		lv.performItemClick(row, 0, 0);
		assertEquals(item.getTID(), ((WeiboItem) next(main).getParcelableExtra("WEIBO_ITEM")).getTID());
		// the clip: refused while the radio plays, else played and stopped
		Button start = (Button) row.findViewById(R.id.button_weibo_sound_play_start);
		Button stop = (Button) row.findViewById(R.id.button_weibo_sound_play_stop);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getMusicUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		main.isplaying = true;
		start.performClick();
		assertEquals("播放语音前，请先停止音频广播", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, stop.getVisibility());
		main.isplaying = false;
		start.performClick();
		waitFor("playing", () -> {
			MediaPlayer p = ReflectionHelpers.getStaticField(WeiboAdapter.class, "player");
			return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
		});
		assertEquals(View.VISIBLE, stop.getVisibility());
		stop.performClick();
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(null, ReflectionHelpers.getStaticField(WeiboAdapter.class, "player"));
	}

	@Test
	public void roadRowsShowStatusAndTheMapThumbnailOpensTheMap() throws Exception {
		MmsPlayerActivity main = findTab();
		WeiboAdapter list = adapter(main);
		int[] colours = { 0xFF02AE0A, 0xFFFFAC01, 0xFFFF0000 };
		int[] icons = { R.drawable.image_icon_weibo_lk_ct, R.drawable.image_icon_weibo_lk_hm, R.drawable.image_icon_weibo_lk_yd };
		for (int i = 0; i < list.getCount(); i++) {
			int s = Arrays.asList("畅通", "缓慢", "拥堵").indexOf(list.getList().get(i).getLK1());
			View row = list.getView(i, null, null);
			TextView lk = (TextView) row.findViewById(R.id.text_weibo_lk);
			assertEquals(s >= 0 ? View.VISIBLE : View.GONE, lk.getVisibility());
			if (s < 0) continue;
			assertEquals(colours[s], lk.getCurrentTextColor());
			assertEquals(icons[s], shadowOf(row.findViewById(R.id.image_weibo_lk_zt).getBackground()).getCreatedFromResId());
		}
		WeiboItem item = list.getList().get(0);
		assertTrue(item.getMapUrl().startsWith(Api.url("/map/staticimage?center=" + item.getLongitude() + "," + item.getLatitude())));
		View map = list.getView(0, null, null).findViewById(R.id.image_weibo_map_pic);
		waitFor("map picture", () -> map.getVisibility() == View.VISIBLE);
		map.performClick();
		Intent intent = next(main);
		assertEquals(TrafficMapSingleActivity.class.getName(), intent.getComponent().getClassName());
		TrafficMapSingleActivity single = Robolectric.buildActivity(TrafficMapSingleActivity.class, intent).setup().get();
		tap((MapView) single.findViewById(R.id.map_view));
		assertEquals(item.getNickName() + "：" + item.getRawContent(), shown(single, R.id.text_traffic_map_content));
	}

	@Test
	public void trafficMapShowsTheTopicsPostsWithAPosition() throws Exception {
		MmsPlayerActivity main = findTab();
		main.findViewById(R.id.button_traffic_map).performClick();
		Intent intent = next(main);
		assertEquals("路况直播", intent.getStringExtra("SEARCH_TAG"));
		TrafficMapActivity map = Robolectric.buildActivity(TrafficMapActivity.class, intent).setup().get();
		MapView view = (MapView) map.findViewById(R.id.map_view);
		waitFor("markers", () -> !view.getOverlays().isEmpty());
		tap(view);
		JSONObject first = new JSONObject(Api.getWeiboMapList("路况直播")).getJSONArray("list").getJSONObject(0);
		assertEquals(first.getString("username") + "：" + first.getString("raw_content"), shown(map, R.id.text_traffic_map_content));
	}

	static void hold(View v, long millis) throws Exception {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void sendingAPostWithFacePhotoClipAndPosition() throws Exception {
		MmsPlayerActivity main = findTab();
		View send = main.findViewById(R.id.button_part_send);
		send.performClick();
		assertTrue(started(main, LoginActivity.class));
		login("王五", "888888");
		send.performClick();
		assertEquals(main.getString(R.string.string_part_topic_na), ShadowToast.getTextOfLatestToast());
		WeiboAdapter before = adapter(main);
		main.textWeiboPart[topic(main, "随手拍")].performClick();
		before = newList(main, before);
		String word = "拍" + System.nanoTime();
		((GridView) main.findViewById(R.id.grid_chat_face_part)).performItemClick(null, 1, 1);
		main.editChatContentPart.append(word);
		// a photo taken, removed through the dialog, taken again
		File photo = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.bt_rep_break_rules_take_pic_part).performClick();
			Intent capture = next(main);
			Files.copy(new File("stubs/server/data/find_pic_1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf((Activity) main).receiveResult(capture, Activity.RESULT_OK, null);
			assertEquals(View.VISIBLE, main.partPhotoDel.getVisibility());
			if (i > 0) break;
			main.partPhotoDel.performClick();
			((PopDialog) ShadowDialog.getLatestDialog()).bt_pop_dialog_bt_left.performClick();
			assertEquals(View.GONE, main.partPhotoDel.getVisibility());
			assertFalse(photo.exists());
		}
		// a clip under 1 s is dropped, a longer one kept
		Button voice = (Button) main.findViewById(R.id.bt_voice_part);
		hold(voice, 100);
		assertEquals("录音时间小于1s", ShadowToast.getTextOfLatestToast());
		assertFalse(VoiceRecorder.getInstance().isExist());
		hold(voice, 1300);
		assertTrue(VoiceRecorder.getInstance().isExist());
		assertEquals("重新录音", voice.getText().toString());
		// the position: sendPart waits for the fix
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.5);
		fix.setLongitude(118.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		main.findViewById(R.id.button_chat_me_location_part).performClick();
		send.performClick();
		WeiboItem sent = newList(main, before).getList().get(0);
		assertEquals("[大笑]" + word, sent.getRawContent());
		assertEquals("36.5", sent.getLatitude());
		assertEquals("118.25", sent.getLongitude());
		assertFalse(sent.getImage().isEmpty());
		assertFalse(sent.getMusicUrl().isEmpty());
		assertEquals("", main.editChatContentPart.getText().toString());
		assertFalse(photo.exists());
		assertFalse(VoiceRecorder.getInstance().isExist());
		assertEquals("按住说话", voice.getText().toString());
	}

	@Test
	public void searchShowsThePostsWithTheWord() throws Exception {
		MmsPlayerActivity main = findTab();
		main.findViewById(R.id.button_main_search).performClick();
		MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class, next(main)).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list_search);
		for (String word : new String[] { "晚霞", "没有这个词" + System.nanoTime() }) {
			ListAdapter before = list.getAdapter();
			((TextView) search.findViewById(R.id.edit_search)).setText(word);
			search.findViewById(R.id.button_search).performClick();
			waitFor("results", () -> list.getAdapter() != before);
			WeiboAdapter found = (WeiboAdapter) list.getAdapter();
			assertEquals(word.equals("晚霞") ? View.GONE : View.VISIBLE, search.findViewById(R.id.text_search_none).getVisibility());
			assertEquals(word.equals("晚霞"), !found.getList().isEmpty());
			for (WeiboItem item : found.getList()) assertTrue(item.getRawContent().contains(word));
		}
	}
}
