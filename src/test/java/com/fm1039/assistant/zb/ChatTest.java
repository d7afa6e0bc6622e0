/*
 * Drives the chat tab of the launcher screen under Robolectric against the local server. Each test
 * seeds messages through Api.sendChat, then starts a load by opening tab 2, pressing refresh,
 * changing the program or letting the auto-refresh timer fire. It then polls main.arraylistChat
 * until TaskLoadChat reports it has stopped running. Seeded texts get a nanoTime suffix, so rows
 * that earlier runs left on the shared server can't satisfy a later wait. TaskLoadChat.INDEX is
 * static; the tests read it and reset it to check where the next load starts. Sending goes through
 * the global logged-in user that FindTest.login sets.
 */
package com.fm1039.assistant.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.bean.ChatMsg;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The chat tab: loading the current program's chat, sending, the face grid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatTest {
	private MmsPlayerActivity main;

	@Before
	public void start() {
		// Every test first needs the program list filled and the start-up chat load finished.
		// Otherwise a later !getRunning() wait could match the start-up load instead of the load
		// the test itself starts.
		main = TestSupport.startMain();
		TestSupport.waitFor("start-up loads", () -> main.arraylistProgram.size() > 0 && !TaskLoadChat.getRunning());
	}

	/**
	 * The nanosecond suffix makes each seeded text distinct across tests and runs. Because of it,
	 * waitShown and contains() match only this test's message, and theSameTextTwiceIsRefused is
	 * not tripped by an older identical text.
	 */
	private static String unique(String s) {
		return s + System.nanoTime();
	}

	private static Program program(String name) throws Exception {
		// The program covers 00:00 to 23:59, so refreshProgram in
		// aChangeOfProgramLoadsTheNewProgramsChat can pick it whatever the clock reads. Its name
		// is the key that seed stores chat under.
		return new Program(new JSONObject().put("name", name).put("start", "00:00").put("end", "23:59").put("url", "/radio/stream"));
	}

	private static void seed(String program, String content) {
		// Posts straight to the server as a second user, without going through the screen. The
		// answer must contain true, so a failed seed stops the test here rather than as a timeout
		// later.
		assertTrue(Api.sendChat(program, "李四", "abcdef", content).contains("true"));
	}

	private ArrayList<String> shown() {
		ArrayList<String> texts = new ArrayList<String>();
		// Collects the contents of the loaded messages in list order. String.valueOf turns a null
		// content into "null" instead of throwing.
		for (ChatMsg msg : main.arraylistChat) texts.add(String.valueOf(msg.getContent()));
		return texts;
	}

	private void waitShown(String text) {
		// Both conditions are required: no load running and the text present. That way the
		// assertions after this wait see the list exactly as the finished load left it.
		TestSupport.waitFor(text, () -> !TaskLoadChat.getRunning() && shown().contains(text));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private void assertImage(Spanned text, int resId) {
		// Expects exactly one ImageSpan and compares constant states rather than drawables.
		// getDrawable builds a new Drawable on each call, while drawables from one resource share
		// a ConstantState.
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertSame(main.getResources().getDrawable(resId).getConstantState(), spans[0].getDrawable().getConstantState());
	}

	@Test
	public void openingTheTabShowsTheCurrentProgramsChat() {
		// The :em02 code inside the text is expected to stay in the text and to be drawn as
		// ICONS[1]: one image span, checked at the end of this test.
		String text = unique("前方施工:em02 慢行");
		seed(main.currentProgram.getProgramName(), text);
		main.getTabHost().setCurrentTab(2);
		// The progress bar must show as soon as the tab opens, before the load answers, and be
		// gone once the message is shown.
		assertEquals(View.VISIBLE, main.pbChat.getVisibility());
		waitShown(text);
		assertEquals(View.GONE, main.pbChat.getVisibility());
		assertEquals(View.GONE, main.textChatNone.getVisibility());

		// Builds the row at the message's own index, since older rows from the shared server may
		// come before it.
		View row = main.adapterChat.getView(shown().indexOf(text), null, main.listChat);
		assertEquals("李四", ((TextView) row.findViewById(R.id.text_chat_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.text_chat_time)).getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		TextView content = (TextView) row.findViewById(R.id.text_chat_content);
		assertEquals(text, content.getText().toString());
		assertImage((Spanned) content.getText(), main.ICONS[1]);
	}

	@Test
	public void refreshLoadsOnlyNewerAndFromTheNewestAfterIndexReset() throws Exception {
		// A fresh program name has no chat on the server, so the first load must show the
		// empty-chat text.
		main.currentProgram = program(unique("空节目"));
		main.getTabHost().setCurrentTab(2);
		TestSupport.waitFor("empty chat", () -> !TaskLoadChat.getRunning());
		assertEquals(View.VISIBLE, main.textChatNone.getVisibility());

		String first = unique("第一条"), last = null;
		seed(main.currentProgram.getProgramName(), first);
		click(R.id.button_refresh);
		waitShown(first);
		assertEquals(View.GONE, main.textChatNone.getVisibility());
		// Twenty more messages after the first one. The refresh must add only these newer ones to
		// what is already shown, giving 21 rows in total.
		for (int i = 0; i < 20; i++) seed(main.currentProgram.getProgramName(), last = unique("新的一条"));
		click(R.id.button_refresh);
		waitShown(last);
		assertEquals(21, main.arraylistChat.size());

		// Resetting the static index to 0 makes the next refresh load from the newest again. That
		// load must hold 20 rows, so it is capped at twenty and the oldest message, first, drops
		// out.
		TaskLoadChat.INDEX = 0;
		click(R.id.button_refresh);
		TestSupport.waitFor("reload", () -> !TaskLoadChat.getRunning());
		assertEquals(20, main.arraylistChat.size());
		assertFalse(shown().contains(first));
	}

	@Test
	public void aChangeOfProgramLoadsTheNewProgramsChat() throws Exception {
		Program next = program(unique("新节目"));
		String mine = unique("新节目的话"), old = unique("旧节目的话");
		seed(next.getProgramName(), mine);
		seed(main.currentProgram.getProgramName(), old);
		main.getTabHost().setCurrentTab(2);
		waitShown(old);

		// refreshProgram has only the new program to choose from. The chat must therefore switch
		// to that program and drop the old program's rows.
		main.arraylistProgram.clear();
		main.arraylistProgram.add(next);
		main.refreshProgram();
		waitShown(mine);
		assertFalse(shown().contains(old));
	}

	@Test
	public void autoRefreshLoadsEvery30Seconds() {
		// Turning auto-refresh on starts a load at once. The test waits that load out before
		// seeding, so the text can only arrive through a timed reload.
		click(R.id.image_chat_auto);
		TestSupport.waitFor("first load", () -> !TaskLoadChat.getRunning());
		String text = unique("自动刷新");
		seed(main.currentProgram.getProgramName(), text);
		// 29 s of main-looper time must not start a reload, and the 30th second must. Together
		// these pin the period at 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(TaskLoadChat.getRunning() || shown().contains(text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitShown(text);
	}

	@Test
	public void chatGoesBackToTheNewestFiveMinutesAfterTheLastLoad() {
		seed(main.currentProgram.getProgramName(), unique("五分钟"));
		main.getTabHost().setCurrentTab(2);
		// INDEX is above 0 after a load that holds at least one message. It must still be set 299
		// s later and back at 0 after 301 s.
		TestSupport.waitFor("load", () -> !TaskLoadChat.getRunning() && TaskLoadChat.INDEX > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertTrue(TaskLoadChat.INDEX > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, TaskLoadChat.INDEX);
	}

	@Test
	public void sendingAsTheLoggedInUserShowsTheMessageAndClearsTheBox() throws Exception {
		// Sets the logged-in user directly rather than through the login screen.
		FindTest.login("张三", "123456");
		String text = unique("我也来说两句");
		main.editChatContent.setText(text);
		click(R.id.button_chat_send);
		waitShown(text);
		assertEquals("", main.editChatContent.getText().toString());
		assertEquals("张三", main.arraylistChat.get(shown().indexOf(text)).getSendername());
	}

	@Test
	public void aWrongPasswordIsRefusedAndSaid() throws Exception {
		// The returned user is the same object as ONLINE_USER, so setPassword makes the send use a
		// wrong password.
		FindTest.login("张三", "123456").setPassword("wrong");
		String text = unique("密码不对");
		main.editChatContent.setText(text);
		click(R.id.button_chat_send);
		TestSupport.waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码错误"));
		// On refusal the box keeps its text, and a fresh load then confirms the server stored
		// nothing.
		assertEquals(text, main.editChatContent.getText().toString());
		main.getTabHost().setCurrentTab(2);
		TestSupport.waitFor("reload", () -> !TaskLoadChat.getRunning());
		assertFalse(shown().contains(text));
	}

	@Test
	public void sendingWithNobodyLoggedInOpensTheLoginScreen() {
		main.editChatContent.setText("你好");
		click(R.id.button_chat_send);
		// With no logged-in user, the send button must start LoginActivity instead of sending.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyBoxIsNotSent() throws Exception {
		FindTest.login("张三", "123456");
		main.editChatContent.setText("  ");
		click(R.id.button_chat_send);
		// A box holding only whitespace counts as empty.
		assertEquals(main.getString(R.string.string_chat_content_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSameTextTwiceIsRefused() throws Exception {
		FindTest.login("张三", "123456");
		String text = unique("重复");
		main.editChatContent.setText(text);
		click(R.id.button_chat_send);
		waitShown(text);
		main.editChatContent.setText(text);
		click(R.id.button_chat_send);
		// The refusal toast is asserted right after the click with no wait, so this check happens
		// without a server round trip.
		assertEquals("不能重复发言", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFaceGridInsertsTheTappedFace() {
		GridView grid = (GridView) main.findViewById(R.id.grid_chat_face);
		main.getTabHost().setCurrentTab(2);
		click(R.id.button_chat_face);
		assertEquals(View.VISIBLE, grid.getVisibility());
		main.editChatContent.setText("看");
		main.editChatContent.setSelection(1);
		// Position 4 is the fifth face. The test expects its code :em05 to be inserted at the
		// cursor after 看 and drawn with ICONS[4]. As with :em02 and ICONS[1] above, the grid and
		// icon positions run one lower than the em numbers.
		grid.performItemClick(null, 4, 0);
		assertEquals("看:em05", main.editChatContent.getText().toString());
		assertImage(main.editChatContent.getText(), main.ICONS[4]);
	}
}
