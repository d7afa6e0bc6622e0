/*
 * Exercises the 发现 tab of the launcher screen against the local server. It covers the post lists
 * picked in the chooser, what each row starts, the traffic maps, sending a post with face, photo,
 * clip and position, and search with details, replies and the big picture. Screens the app starts
 * are not run on their own: tests read the started Intent with next and build the activity from it
 * with start. Lists are told apart by adapter identity, since a new load installs a new
 * WeiboAdapter; newList waits for one that differs from the previous adapter. login is also used
 * by ChatTest and MainTest.
 */
package com.fm1039.assistant.zb;

import static android.view.View.VISIBLE;
import static com.fm1039.assistant.zb.TestSupport.startMain;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.WeiboActivity.WeiboItem;
import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The 发现 tab's lists, rows, maps, sending a post and search. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * Picture file from the local server's data. It is sent as the image of seeded posts and
	 * copied into place as the camera's photo.
	 */
	static final File PIC = new File("stubs/server/data/find_pic_1.png");

	static WeiboAdapter adapter(MmsPlayerActivity main) {
		// Once the list has headers or footers, the ListView wraps its adapter in a
		// HeaderViewListAdapter. Before that, the adapter is null or of another type and this
		// returns null, which the waits treat as not loaded yet.
		ListAdapter a = ((ListView) main.findViewById(R.id.list_part_weibo_list)).getAdapter();
		return a instanceof HeaderViewListAdapter ? (WeiboAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter() : null;
	}

	static MmsPlayerActivity findTab() {
		// Tab 1 is the 发现 tab; this waits until its first list is in place.
		MmsPlayerActivity main = startMain();
		main.tabHost.setCurrentTab(1);
		waitFor("posts", () -> adapter(main) != null);
		return main;
	}

	static User login(String name, String password) throws Exception {
		// Logs in through the API rather than the login screen and turns the answer's user object
		// into a User. It keeps the plain password on that user, because sends use it, and makes
		// the user the global ONLINE_USER.
		User u = TaskLogin.toUser(new JSONObject(Api.login(name, password, "0")).getJSONObject("user"));
		u.setPassword(password);
		return MmsPlayerActivity.ONLINE_USER = u;
	}

	static WeiboAdapter newList(MmsPlayerActivity main, WeiboAdapter before) {
		// Compares by identity, so it returns as soon as any list other than before is shown. The
		// caller must capture before ahead of the click that starts the load.
		waitFor("list", () -> adapter(main) != null && adapter(main) != before);
		return adapter(main);
	}

	/** Picks a list in the chooser that button_all opens. */
	static void choose(MmsPlayerActivity main, int id) {
		main.findViewById(R.id.button_all).performClick();
		// The chooser is only started, not run. The test therefore builds WeiboChooseDialog from
		// the Intent and clicks the row there. The Intent must carry ISMAINPARTWEIBO as true.
		Intent intent = next(main);
		assertTrue(intent.getBooleanExtra("ISMAINPARTWEIBO", false));
		start(WeiboChooseDialog.class, intent).findViewById(id).performClick();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static boolean started(Activity from, Class<?> what) {
		// Takes started Intents in order until one names the class. Intents passed over are
		// consumed, so a later next() sees only what was started after the match.
		for (Intent i; (i = next(from)) != null; )
			if (i.getComponent().getClassName().equals(what.getName())) return true;
		return false;
	}

	static int topic(MmsPlayerActivity main, String name) {
		// Has no upper bound: a name missing from textWeiboPart runs past the array and ends in
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; ; i++) if (main.textWeiboPart[i].getText().toString().equals(name)) return i;
	}

	static void fix(Activity a, double latitude, double longitude) {
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Sets the last known GPS position on the shadowed LocationManager, so no location
		// provider has to run.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
	}

	static void tap(MapView map) {
		// An ACTION_UP at the map's centre with no DOWN before it. The tests then expect the text
		// of the post placed there to be shown.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean seen(View v) {
		return v.getVisibility() == VISIBLE;
	}


	@Test
	public void chooserSwitchesLists() throws Exception {
		MmsPlayerActivity main = findTab();
		WeiboAdapter all = adapter(main);
		// With nobody logged in, choosing this list must open the login screen. Only the second
		// choice, after login, loads the list.
		choose(main, R.id.ll_weibo_me);
		waitFor("login", () -> started(main, LoginActivity.class));
		login("张三", "123456");
		choose(main, R.id.ll_weibo_me);
		WeiboAdapter list = newList(main, all);
		for (WeiboItem item : list.getList()) assertEquals("1001", item.getUID());
		choose(main, R.id.ll_weibo_friend);
		list = newList(main, list);
		assertFalse(list.getList().isEmpty());
		for (WeiboItem item : list.getList()) assertTrue(Arrays.asList("1000", "1002").contains(item.getUID()));
		// 附近: at 张三's post 116; posts 115 and 117 are 0.002° and 0.003° away: about 348 m
		fix(main, 36.83, 118.085);
		choose(main, R.id.ll_weibo_near);
		list = newList(main, list);
		// Distances must never decrease and the user's own post must be absent. last starts at 0,
		// so the first distance only needs to be non-negative.
		int last = 0;
		for (WeiboItem item : list.getList()) {
			assertFalse(item.getNickName().equals("张三") || Integer.parseInt(item.getDisStr()) < last);
			last = Integer.parseInt(item.getDisStr());
		}
		int first = Integer.parseInt(list.getList().get(0).getDisStr());
		assertTrue(first > 340 && first < 355);
		// Builds the row with a null convertView and parent. Its distance field must show the same
		// number as the item.
		TextView distance = list.getView(0, null, null).findViewById(R.id.text_weibo_distance);
		assertTrue(seen(distance) && distance.getText().toString().equals("" + first));
		// 野火: the most replied first, paged up to total_page
		choose(main, R.id.ll_weibo_fire);
		WeiboAdapter fire = newList(main, list);
		int top = Integer.parseInt(fire.getList().get(0).getReplys());
		// The first post has the most replies, at least 2, and no post after it has more.
		for (WeiboItem item : fire.getList()) assertTrue(top >= 2 && Integer.parseInt(item.getReplys()) <= top);
		// Reads the page count straight from the server, asking for page 1 with 10 posts per page.
		int pages = new JSONObject(Api.getWeiboByFire("路况直播", null, 10, 1)).getInt("total_page");
		ListView view = main.findViewById(R.id.list_part_weibo_list);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(view, "mOnScrollListener");
		for (int page = 1; page <= pages; page++) {
			int size = fire.getList().size();
			// The specs are built by OR: EXACTLY is 1 << 30, so 480 | EXACTLY equals
			// makeMeasureSpec(480, EXACTLY). The 100000-pixel height lays out every row, so the
			// footer is on screen when the idle state is reported.
			view.measure(480 | View.MeasureSpec.EXACTLY, 100000 | View.MeasureSpec.EXACTLY);
			view.layout(0, 0, 480, 100000);
			scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Only pages before the last wait for growth. With pages = 3, scrolls 1 and 2 each
			// wait for more posts, while scroll 3 only produces the end toast checked below.
			if (page < pages) waitFor("page", () -> fire.getList().size() > size);
		}
		assertEquals("没了，就这些了", getTextOfLatestToast());
		choose(main, R.id.ll_weibo_all);
		// Back on 全部, the newest post must be the same one that was shown first.
		assertEquals(all.getList().get(0).getTID(), newList(main, fire).getList().get(0).getTID());
	}

	@Test
	public void rowsOpenTheirScreensAndPlayTheClip() throws Exception {
		// Unique word so this post can be told from others; the list shown after picking 吐槽大会 must
		// begin with it.
		String word = "行" + System.nanoTime();
		Api.sendWeibo(login("李四", "abcdef"), "吐槽大会", word + "[微笑]", PIC, new File("stubs/server/data/find_clip.mp3"), 3, "", "");
		MmsPlayerActivity main = findTab();
		WeiboAdapter before = adapter(main);
		// topic finds the label by its text, so the test does not depend on the order of the
		// topics.
		main.textWeiboPart[topic(main, "吐槽大会")].performClick();
		WeiboAdapter list = newList(main, before);
		WeiboItem item = list.getList().get(0);
		assertEquals(word + "[微笑]", item.getRawContent());
		View row = list.getView(0, null, null);
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.text_weibo_content)).getText();
		// [微笑] in the raw content must become exactly one image span in the row.
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
		row.findViewById(R.id.image_weibo_face).performClick();
		// Each click starts a screen. The extra checked on each one carries the author, the big
		// image URL, the TID or the whole item.
		assertEquals("1002", next(main).getStringExtra("WEIBO_USER_ID"));
		waitFor("picture", () -> seen(row.findViewById(R.id.image_weibo_pic)));
		row.findViewById(R.id.image_weibo_pic).performClick();
		assertEquals(item.getImageBig(), next(main).getStringExtra("WEIBO_IMAGE_URL"));
		row.findViewById(R.id.button_weibo_replys).performClick();
		assertEquals(item.getTID(), next(main).getStringExtra("TID"));
		((ListView) main.findViewById(R.id.list_part_weibo_list)).performItemClick(row, 0, 0);
		assertEquals(item.getTID(), ((WeiboItem) next(main).getParcelableExtra("WEIBO_ITEM")).getTID());
		// the clip: refused while the radio plays, else played and stopped
		Button start = row.findViewById(R.id.button_weibo_sound_play_start), stop = row.findViewById(R.id.button_weibo_sound_play_stop);
		// Registers 3 s of media for the clip's URL so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getMusicUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		main.isplaying = true;
		start.performClick();
		assertEquals("播放语音前，请先停止音频广播", getTextOfLatestToast());
		assertFalse(seen(stop));
		main.isplaying = false;
		start.performClick();
		// WeiboAdapter keeps the clip player in a static field, read here by reflection. The
		// player must reach STARTED before stop shows, and pressing stop must set the field back
		// to null.
		waitFor("playing", () -> {
			MediaPlayer p = ReflectionHelpers.getStaticField(WeiboAdapter.class, "player");
			return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
		});
		assertTrue(seen(stop));
		stop.performClick();
		assertTrue(seen(start));
		assertEquals(null, ReflectionHelpers.getStaticField(WeiboAdapter.class, "player"));
	}

	@Test
	public void roadRowsAndMaps() throws Exception {
		MmsPlayerActivity main = findTab();
		WeiboAdapter list = adapter(main);
		WeiboItem item = list.getList().get(0);
		View row = list.getView(0, null, null);
		// s is the index of the road state among 畅通, 缓慢 and 拥堵, and picks both the expected colour
		// and the icon. For example, 缓慢 gives 1, so the expected colour is 0xFFFFAC01 and the icon
		// image_icon_weibo_lk_hm. Any other state gives -1 and fails on the array index.
		int s = Arrays.asList("畅通", "缓慢", "拥堵").indexOf(item.getLK1());
		assertEquals(new int[] { 0xFF02AE0A, 0xFFFFAC01, 0xFFFF0000 }[s], ((TextView) row.findViewById(R.id.text_weibo_lk)).getCurrentTextColor());
		assertEquals(new int[] { R.drawable.image_icon_weibo_lk_ct, R.drawable.image_icon_weibo_lk_hm, R.drawable.image_icon_weibo_lk_yd }[s],
				shadowOf(row.findViewById(R.id.image_weibo_lk_zt).getBackground()).getCreatedFromResId());
		// The static map URL must be centred on longitude first, then latitude.
		assertTrue(item.getMapUrl().startsWith(Api.url("/map/staticimage?center=" + item.getLongitude() + "," + item.getLatitude())));
		View thumbnail = row.findViewById(R.id.image_weibo_map_pic);
		waitFor("map picture", () -> seen(thumbnail));
		thumbnail.performClick();
		// The thumbnail's Intent is run as TrafficMapSingleActivity. Tapping its map must show the
		// poster's name and the content joined by a full-width colon.
		TrafficMapSingleActivity single = start(TrafficMapSingleActivity.class, next(main));
		tap(single.findViewById(R.id.map_view));
		assertEquals(item.getNickName() + "：" + item.getRawContent(), shown(single, R.id.text_traffic_map_content));
		// 实时路况: the topic's posts with a position
		main.findViewById(R.id.button_traffic_map).performClick();
		Intent intent = next(main);
		assertEquals("路况直播", intent.getStringExtra("SEARCH_TAG"));
		TrafficMapActivity map = start(TrafficMapActivity.class, intent);
		MapView view = map.findViewById(R.id.map_view);
		// Markers arrive after the list loads, so the test waits for an overlay before tapping.
		// The centre tap must then select the first post that the server lists for the topic.
		waitFor("markers", () -> !view.getOverlays().isEmpty());
		tap(view);
		JSONObject first = new JSONObject(Api.getWeiboMapList("路况直播")).getJSONArray("list").getJSONObject(0);
		assertEquals(first.getString("username") + "：" + first.getString("raw_content"), shown(map, R.id.text_traffic_map_content));
	}

	static void hold(View v, long millis) throws Exception {
		// Press and release with a real sleep in between, since the recording's length comes from
		// real time. The 100 ms hold falls under the 1 s minimum; the 1300 ms hold is over it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void sendingAPostWithFacePhotoClipAndPosition() throws Exception {
		MmsPlayerActivity main = findTab();
		View send = main.findViewById(R.id.button_part_send);
		send.performClick();
		// Nobody is logged in yet, so send must first start the login screen.
		assertTrue(started(main, LoginActivity.class));
		login("王五", "888888");
		send.performClick();
		// Logged in but before any topic is picked, the send is answered with the
		// string_part_topic_na toast.
		assertEquals(main.getString(R.string.string_part_topic_na), getTextOfLatestToast());
		WeiboAdapter before = adapter(main);
		main.textWeiboPart[topic(main, "随手拍")].performClick();
		before = newList(main, before);
		String word = "拍" + System.nanoTime();
		((GridView) main.findViewById(R.id.grid_chat_face_part)).performItemClick(null, 1, 1);
		main.editChatContentPart.append(word);
		// a photo taken, removed through the dialog, taken again
		File photo = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
		for (int i = 0; i < 2; i++) {
			if (i > 0) {
				main.partPhotoDel.performClick();
				((PopDialog) ShadowDialog.getLatestDialog()).bt_pop_dialog_bt_left.performClick();
				assertFalse(seen(main.partPhotoDel) || photo.exists());
			}
			main.findViewById(R.id.bt_rep_break_rules_take_pic_part).performClick();
			Intent capture = next(main);
			Files.copy(PIC.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf((Activity) main).receiveResult(capture, Activity.RESULT_OK, null);
			assertTrue(seen(main.partPhotoDel));
		}
		// a clip under 1 s is dropped, a longer one kept; the microphone picture's thread paces
		// itself by SystemClock.sleep, which doesn't wait here, so it is left out
		ReflectionHelpers.setField(main, "micVolThread", new Thread() {
			public void start() {
			}
		});
		Button voice = main.findViewById(R.id.bt_voice_part);
		hold(voice, 100);
		assertEquals("录音时间小于1s", getTextOfLatestToast());
		assertFalse(VoiceRecorder.getInstance().isExist());
		hold(voice, 1300);
		assertTrue(VoiceRecorder.getInstance().isExist());
		// the position: sendPart waits for the fix
		fix(main, 36.5, 118.25);
		main.findViewById(R.id.button_chat_me_location_part).performClick();
		send.performClick();
		// The sent post must come first in 随手拍's list with its face code, coordinates, image and
		// clip. Afterwards the box, the photo file and the recording must be cleared and the voice
		// button reset.
		WeiboItem sent = newList(main, before).getList().get(0);
		assertEquals("[大笑]" + word, sent.getRawContent());
		assertEquals("36.5,118.25", sent.getLatitude() + "," + sent.getLongitude());
		assertFalse(sent.getImage().isEmpty() || sent.getMusicUrl().isEmpty());
		assertEquals("", main.editChatContentPart.getText().toString());
		assertFalse(photo.exists() || VoiceRecorder.getInstance().isExist());
		assertEquals("按住说话", voice.getText().toString());
	}

	@Test
	public void detailsPlayAndStopThePostsClip() throws Exception {
		// Seeds a post with a clip, so the newest post in 吐槽大会 has sound.
		Api.sendWeibo(login("李四", "abcdef"), "吐槽大会", "听" + System.nanoTime(), PIC, new File("stubs/server/data/find_clip.mp3"), 3, "", "");
		MmsPlayerActivity main = findTab();
		WeiboAdapter before = adapter(main);
		main.textWeiboPart[topic(main, "吐槽大会")].performClick();
		newList(main, before);
		((ListView) main.findViewById(R.id.list_part_weibo_list)).performItemClick(null, 0, 0);
		WeiboDetailsActivity details = start(WeiboDetailsActivity.class, next(main));
		// Every data source reports 3000 ms. The stop button therefore reads 3”, and the 4 s idle
		// lets the clip end and bring back play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Button play = details.findViewById(R.id.button_weibo_sound_play_start), stop = details.findViewById(R.id.button_weibo_sound_play_stop);
		play.performClick();
		waitFor("playing", () -> seen(stop));
		assertEquals("3”", stop.getText().toString());
		stop.performClick();
		assertTrue(seen(play) && !seen(stop));
		play.performClick();
		waitFor("playing again", () -> seen(stop));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(seen(play) && !seen(stop));
	}

	@Test
	public void searchDetailsRepliesAndBigPicture() throws Exception {
		String word = "堵" + System.nanoTime();
		// A road report with a unique word, state 3 and a position. Searching for the word must
		// find exactly this report, and its details show 3 as 拥堵 with no clip button.
		Api.sendRoadCondition(login("test", "test"), "3", word, "36.7", "118.1", PIC);
		MmsPlayerActivity main = findTab();
		main.findViewById(R.id.button_main_search).performClick();
		MainSearchActivity search = start(MainSearchActivity.class, next(main));
		((TextView) search.findViewById(R.id.edit_search)).setText(word);
		search.findViewById(R.id.button_search).performClick();
		ListView found = search.findViewById(R.id.list_search);
		waitFor("results", () -> found.getAdapter() != null);
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		// Keeps the controller so the details screen can be paused and resumed later.
		ActivityController<WeiboDetailsActivity> opened = Robolectric.buildActivity(WeiboDetailsActivity.class, next(search)).setup();
		WeiboDetailsActivity details = opened.get();
		assertEquals(word, shown(details, R.id.text_details_content));
		assertEquals("拥堵", shown(details, R.id.text_details_lk));
		assertFalse(seen(details.findViewById(R.id.button_weibo_sound_play_start)));
		waitFor("picture", () -> seen(details.findViewById(R.id.image_details_pic)));
		// replies: the login opens when nobody is logged in; an empty one is refused
		details.findViewById(R.id.button_details_replys).performClick();
		AddReplysActivity replies = start(AddReplysActivity.class, next(details));
		waitFor("no replies", () -> seen(replies.findViewById(R.id.text_replys_none)));
		View send = replies.findViewById(R.id.button_reply_send);
		send.performClick();
		assertTrue(started(replies, LoginActivity.class));
		login("张三", "123456");
		send.performClick();
		assertEquals("评论内容不能为空", getTextOfLatestToast());
		((TextView) replies.findViewById(R.id.edit_reply_content)).setText("慢点开[赞]");
		send.performClick();
		ListView list = replies.findViewById(R.id.list_replys);
		waitFor("reply", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("张三", ((Map<?, ?>) list.getAdapter().getItem(0)).get("username"));
		// On resume after a pause, the details screen must refill its replies with the one new
		// reply.
		opened.pause().resume();
		waitFor("reply in the details", () -> ((ViewGroup) details.findViewById(R.id.ll_details_replys)).getChildCount() == 1);
		details.findViewById(R.id.image_details_pic).performClick();
		BigPicActivity big = start(BigPicActivity.class, next(details));
		waitFor("big picture", () -> !seen(big.findViewById(R.id.pb_big_pic)));
		assertTrue(((ImageView) big.findViewById(R.id.image_big_pic)).getDrawable() != null);
	}
}
