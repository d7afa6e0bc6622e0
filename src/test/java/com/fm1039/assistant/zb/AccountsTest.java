/*
 * Robolectric tests that drive the app's real activities. Each test starts from the main activity
 * that TestSupport.startMain returns. It opens follow-on screens from the intents a parent started
 * and feeds their results back with receiveResult to move the flow along. Background work is
 * awaited with waitFor on a condition such as a toast's text or an activity finishing. The tests
 * set and read static state, chiefly ONLINE_USER and IS_WEIBO_USER, directly.
 */
package com.fm1039.assistant.zb;

import static com.bramelia.MmsPlayerActivity.ONLINE_USER;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.*;
import android.widget.*;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.*;
import com.fm1039.assistant.zb.help.FirstHelpActivity;
import com.fm1039.assistant.zb.ui.CpeopleRelacionActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Splash, login, registration, accounts and users, with the dialogs that the login and info screens use. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * A fresh main activity for each test, since JUnit creates a new instance for every test
	 * method.
	 */
	MmsPlayerActivity main = TestSupport.startMain();

	/** Starts the next activity of class c that a started (with a's intent, for receiveResult). */
	<T extends Activity> T open(Activity a, Class<T> c) {
		// Discards started intents until one targets c, then builds and sets up c with that
		// intent; if none matches, the queue runs out and the call throws.
		Intent i;
		while (!c.getName().equals((i = shadowOf(a).getNextStartedActivityForResult().intent).getComponent().getClassName()));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	void type(Activity a, int name, String s, int password, String p) {
		((EditText) a.findViewById(name)).setText(s);
		((EditText) a.findViewById(password)).setText(p);
	}

	boolean toast(String s) {
		// Only the latest toast is compared, so a matching toast followed by another one is not
		// seen.
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashHelpAutoLoginLogoutAndForgottenAccount() throws Exception {
		// The saved account is what lets the main activity log in by itself once the splash screen
		// returns.
		AccountManager.getInstance(main).setDefaultAccount("张三", "123456");
		FrontActivity splash = open(main, FrontActivity.class);
		open(splash, FirstHelpActivity.class);
		// Advances the main looper by three seconds, enough for the splash screen to finish
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		// Hands the splash result back to main, which then logs in as the saved account in the
		// background.
		shadowOf(main).receiveResult(splash.getIntent(), Activity.RESULT_OK, null);
		waitFor("auto-login", () -> ONLINE_USER != null);
		assertEquals("张三", text(main, R.id.text_top_content));
		click(main, R.id.button_logout);
		assertNull(ONLINE_USER);
		click(main, R.id.button_more_account);
		AccountActivity account = open(main, AccountActivity.class);
		assertEquals("张三", text(account, R.id.text_account_name));
		// After clearing, the same splash result must no longer log anyone in; the sleep and idle
		// give any login attempt time to run before the check.
		click(account, R.id.button_account_clear);
		shadowOf(main).receiveResult(splash.getIntent(), Activity.RESULT_OK, null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ONLINE_USER);
	}

	@Test
	public void registRefusesTakenNameThenLoginSaysWrongPasswordThenLogsIn() {
		click(main, R.id.button_more_regist);
		RegistActivity regist = open(main, RegistActivity.class);
		type(regist, R.id.edit_regist_username, "张三", R.id.edit_regist_password, "pw");
		click(regist, R.id.button_regist_submit);
		// 张三 is already taken, so registration must be refused with this toast.
		waitFor("refusal", () -> toast("用户名已被注册"));
		// The name is made unique per run by nanoTime, so registering it succeeds.
		String name = "司机" + System.nanoTime();
		type(regist, R.id.edit_regist_username, name, R.id.edit_regist_password, "pw");
		click(regist, R.id.button_regist_submit);
		waitFor("registered", regist::isFinishing);
		shadowOf(main).receiveResult(regist.getIntent(), shadowOf(regist).getResultCode(), null);
		LoginActivity login = open(main, LoginActivity.class);
		type(login, R.id.edit_login_username, name, R.id.edit_login_password, "x");
		click(login, R.id.button_login_submit);
		// The loading dialog must show while the request is out, and be gone after the refusal
		// with the login screen still open.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		waitFor("refusal", () -> toast("用户名或密码错误"));
		assertFalse(loading.isShowing() || login.isFinishing());
		type(login, R.id.edit_login_username, name, R.id.edit_login_password, "pw");
		click(login, R.id.button_login_submit);
		waitFor("login", login::isFinishing);
		// A successful login stores the name as the default account.
		assertEquals(name, AccountManager.getInstance(main).getDefaultAccount()[0]);
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertEquals(name, text(main, R.id.text_top_content));
	}

	@Test
	public void webLoginUsesTheServerPagesCookies() throws Exception {
		// Reset first, so the final assertion shows that the web login set it.
		MmsPlayerActivity.IS_WEIBO_USER = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.button_login_web);
		WebLoginActivity web = open(login, WebLoginActivity.class);
		String url = web.getIntent().getStringExtra("URL");
		// Posts the form to the page's URL directly and copies its Set-Cookie headers into the
		// WebView cookie store, as if the page had been submitted inside the WebView.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("username=" + Api.encode("李四") + "&password=abcdef").getBytes());
		for (String cookie : c.getHeaderFields().get("Set-Cookie")) CookieManager.getInstance().setCookie(url, cookie);
		WebView view = (WebView) web.findViewById(R.id.web_login_view);
		// Calling onPageFinished makes the web screen read the cookies and set its result, which
		// is then passed back to the login screen.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		shadowOf(login).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		waitFor("web login", login::isFinishing);
		assertEquals("1002", ONLINE_USER.getUid());
		assertTrue(MmsPlayerActivity.IS_WEIBO_USER);
	}

	@Test
	public void infoFansPagesUserPageAndFaceUpload() throws Exception {
		// Logs in directly by building the user from the server's info for 1000, skipping the
		// login screen.
		ONLINE_USER = TaskLogin.toUser(new JSONObject(Api.getUserInfo("1000")).getJSONObject("user"));
		ONLINE_USER.setPassword("fm1039");
		click(main, R.id.bt_main_info_home);
		InfoActivity info = open(main, InfoActivity.class);
		assertEquals("粉丝 12", text(info, R.id.button_info_fans));
		click(info, R.id.button_info_fans);
		CpeopleRelacionActivity rel = open(info, CpeopleRelacionActivity.class);
		ListView list = (ListView) rel.findViewById(R.id.list_peopel);
		// 10 fans a page, and the footer row.
		waitFor("page 1", () -> list.getAdapter() != null && list.getCount() == 11);
		// The second page adds two fans (13 rows with the footer); the next load finds none and
		// says so.
		click(rel, R.id.button_weibo_foot_load);
		waitFor("page 2", () -> list.getCount() == 13);
		click(rel, R.id.button_weibo_foot_load);
		assertTrue(toast("没了，就这些了"));
		click(rel, R.id.button_refresh);
		waitFor("page 1 again", () -> list.getCount() == 11);
		// Opening the fans list resets the user's fans_new count on the server.
		waitFor("new fans reset", () -> Api.getUserInfo("1000").contains("\"fans_new\": \"0\""));
		// Tapping the first fan opens that fan's page.
		list.performItemClick(null, 0, 0);
		WeiboOfUserActivity page = open(rel, WeiboOfUserActivity.class);
		assertEquals("张三", text(page, R.id.text_user_name));
		ListView posts = (ListView) page.findViewById(R.id.list_user_weibo);
		waitFor("posts", () -> posts.getCount() > 0);
		assertEquals("1001", ((WeiboActivity.WeiboItem) posts.getItemAtPosition(0)).getUID());
		click(page, R.id.button_user_follow);
		assertEquals("PEOPLE_FOLLOW", open(page, CpeopleRelacionActivity.class).getIntent().getStringExtra("FORWARD_FLAG"));

		// Picks the picture option in the face dialog, then answers its picker intent with a
		// content URI whose stream holds two bytes.
		click(info, R.id.image_info_face);
		((FacePhotoSetDialog) ShadowDialog.getLatestDialog()).btFacePic.performClick();
		Uri uri = Uri.parse("content://media/1");
		shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] { 7, 9 }));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor("upload", () -> toast("头像已更新"));
		// The uploaded face must come back byte for byte from the user's new face URL.
		assertArrayEquals(new byte[] { 7, 9 }, Api.readAll(new URL(ONLINE_USER.getFaceUri()).openStream()));
		// the next 发现 post carries no face
		assertFalse(new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME).exists());
	}
}
