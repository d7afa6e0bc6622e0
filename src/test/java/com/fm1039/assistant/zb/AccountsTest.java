package com.fm1039.assistant.zb;

import static com.bramelia.MmsPlayerActivity.ONLINE_USER;
import static com.fm1039.assistant.zb.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.*;
import com.fm1039.assistant.zb.help.FirstHelpActivity;
import com.fm1039.assistant.zb.ui.CpeopleRelacionActivity;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 5: splash, logins, register, account, user info, follows and fans, a user's page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountsTest {
	private MmsPlayerActivity main;

	@Before
	public void setUp() {
		main = TestSupport.startMain();
		MmsPlayerActivity.IS_WEIBO_USER = false;
	}

	/** The next activity of class c that a started. */
	private static IntentForResult next(Activity a, Class<?> c) {
		IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
			if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(c.getName())) return r;
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static boolean toast(String s) {
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	private static User login(String name, String password) throws Exception {
		User u = TaskLogin.toUser(new JSONObject(Api.login(name, password, "0")).getJSONObject("user"));
		u.setPassword(password);
		return u;
	}

	@Test
	public void splashClosesByItselfAndOpensHelpOnFirstRunOnly() {
		IntentForResult front = next(main, FrontActivity.class);
		assertEquals(0, front.requestCode);
		FrontActivity splash = start(FrontActivity.class, front.intent);
		FirstHelpActivity help = start(FirstHelpActivity.class, next(splash, FirstHelpActivity.class).intent);
		assertEquals(5, ((ViewPager) help.findViewById(R.id.vp_help)).getAdapter().getCount());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(start(FrontActivity.class, front.intent)).getNextStartedActivityForResult());
	}

	@Test
	public void autoLoginAfterSplashShowsNameUntilAccountIsForgotten() throws Exception {
		AccountManager.getInstance(main).setDefaultAccount("张三", "123456");
		Intent front = next(main, FrontActivity.class).intent;
		shadowOf(main).receiveResult(front, Activity.RESULT_OK, null);
		waitFor("auto-login", () -> ONLINE_USER != null);
		assertEquals("张三", text(main, R.id.text_top_content));
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_logout).getVisibility());
		click(main, R.id.button_logout);
		assertNull(ONLINE_USER);
		click(main, R.id.button_more_account);
		AccountActivity account = start(AccountActivity.class, next(main, AccountActivity.class).intent);
		assertEquals("张三", text(account, R.id.text_account_name));
		click(account, R.id.button_account_clear);
		shadowOf(main).receiveResult(front, Activity.RESULT_OK, null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ONLINE_USER);
	}

	@Test
	public void loginSaysWrongPasswordKeepsScreenThenLogsIn() {
		click(main, R.id.button_login);
		IntentForResult req = next(main, LoginActivity.class);
		LoginActivity login = start(LoginActivity.class, req.intent);
		type(login, R.id.edit_login_username, "王五");
		type(login, R.id.edit_login_password, "wrong");
		click(login, R.id.button_login_submit);
		LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("refusal", () -> toast("用户名或密码错误"));
		assertFalse(loading.isShowing() || login.isFinishing());
		type(login, R.id.edit_login_password, "888888");
		click(login, R.id.button_login_submit);
		waitFor("login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1003", ONLINE_USER.getUid());
		assertArrayEquals(new String[] { "王五", "888888" }, AccountManager.getInstance(main).getDefaultAccount());
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals("王五", text(main, R.id.text_top_content));
	}

	@Test
	public void webLoginTakesNameAndPasswordFromTheServerPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.button_login_web);
		IntentForResult req = next(login, WebLoginActivity.class);
		String url = req.intent.getStringExtra("URL");
		WebLoginActivity web = start(WebLoginActivity.class, req.intent);
		// The user sends the server page's form; the WebView keeps the cookies of its answer.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("username=" + Api.encode("李四") + "&password=abcdef").getBytes());
		for (String cookie : c.getHeaderFields().get("Set-Cookie")) CookieManager.getInstance().setCookie(url, cookie);
		WebView view = (WebView) web.findViewById(R.id.web_login_view);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		shadowOf(login).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		waitFor("web login", login::isFinishing);
		assertEquals("1002", ONLINE_USER.getUid());
		assertTrue(MmsPlayerActivity.IS_WEIBO_USER);
	}

	@Test
	public void registRefusesTakenNameThenMainOpensLogin() throws Exception {
		click(main, R.id.button_more_regist);
		IntentForResult req = next(main, RegistActivity.class);
		RegistActivity regist = start(RegistActivity.class, req.intent);
		type(regist, R.id.edit_regist_username, "张三");
		type(regist, R.id.edit_regist_password, "pw");
		click(regist, R.id.button_regist_submit);
		waitFor("refusal", () -> toast("用户名已被注册"));
		assertFalse(regist.isFinishing());
		String name = "新司机" + System.nanoTime();
		type(regist, R.id.edit_regist_username, name);
		click(regist, R.id.button_regist_submit);
		waitFor("registered", regist::isFinishing);
		assertEquals(name, login(name, "pw").getUsername());
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals(1, next(main, LoginActivity.class).requestCode);
	}

	@Test
	public void infoShowsUserOpensRelationsAndUploadsFace() throws Exception {
		final User loggedIn = MmsPlayerActivity.ONLINE_USER = login("王五", "888888");
		click(main, R.id.bt_main_info_home);
		InfoActivity info = start(InfoActivity.class, next(main, InfoActivity.class).intent);
		waitFor("user info", () -> ONLINE_USER != loggedIn);
		assertEquals("王五", text(info, R.id.text_info_name));
		assertEquals("关注 2", text(info, R.id.button_info_follow));
		click(info, R.id.button_info_fans);
		Intent fans = next(info, CpeopleRelacionActivity.class).intent;
		assertEquals("PEOPLE_FANS", fans.getStringExtra("FORWARD_FLAG"));
		assertEquals("1003", fans.getStringExtra("WEIBO_USER_ID"));

		click(info, R.id.image_info_face);
		((FacePhotoSetDialog) ShadowDialog.getLatestDialog()).btFacePhoto.performClick();
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(info).getNextStartedActivity().getAction());
		click(info, R.id.image_info_face);
		((FacePhotoSetDialog) ShadowDialog.getLatestDialog()).btFacePic.performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		byte[] picture = "picture of 王五".getBytes("UTF-8");
		Uri uri = Uri.parse("content://media/1");
		shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor("upload", () -> toast("头像已更新"));
		assertArrayEquals(picture, Api.readAll(new URL(ONLINE_USER.getFaceUri()).openStream()));
	}

	@Test
	public void relationsPageOnRefreshOpenUserAndResetNewFans() throws Exception {
		MmsPlayerActivity.ONLINE_USER = login("交通广播", "fm1039");
		CpeopleRelacionActivity rel = start(CpeopleRelacionActivity.class, new Intent().putExtra("FORWARD_FLAG", "PEOPLE_FANS")
				.putExtra("WEIBO_USER_ID", "1000").putExtra("WEIBO_USER_NICKNAME", "交通广播"));
		final ListView list = (ListView) rel.findViewById(R.id.list_peopel);
		// 12 fans, 10 a page, and the footer row.
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		View more = rel.findViewById(R.id.button_weibo_foot_load);
		more.performClick();
		waitFor("page 2", () -> list.getAdapter().getCount() == 13);
		more.performClick();
		assertTrue(toast("没了，就这些了"));
		click(rel, R.id.button_refresh);
		waitFor("page 1 again", () -> list.getAdapter().getCount() == 11);
		list.performItemClick(null, 1, 1);
		Intent user = next(rel, WeiboOfUserActivity.class).intent;
		assertEquals("1002", user.getStringExtra("WEIBO_USER_ID"));
		waitFor("new fans reset", () -> "0".equals(new JSONObject(Api.getUserInfo("1000")).getJSONObject("user").getString("fans_new")));
	}

	@Test
	public void userPageShowsPostsNewestFirstAndOpensFollows() {
		WeiboOfUserActivity page = start(WeiboOfUserActivity.class, new Intent().putExtra("WEIBO_USER_ID", "1001")
				.putExtra("WEIBO_USER_NICKNAME", "张三").putExtra("WEIBO_USER_FACE", ""));
		assertEquals("张三", text(page, R.id.text_user_name));
		final ListView list = (ListView) page.findViewById(R.id.list_user_weibo);
		waitFor("posts", () -> list.getAdapter() != null);
		WeiboAdapter adapter = (WeiboAdapter) list.getAdapter();
		assertTrue(adapter.getCount() > 1);
		for (WeiboActivity.WeiboItem item : adapter.getList()) assertEquals("1001", item.getUID());
		assertTrue(adapter.getList().get(0).getTID().compareTo(adapter.getList().get(1).getTID()) > 0);
		click(page, R.id.button_user_follow);
		Intent follows = next(page, CpeopleRelacionActivity.class).intent;
		assertEquals("PEOPLE_FOLLOW", follows.getStringExtra("FORWARD_FLAG"));
		assertEquals("1001", follows.getStringExtra("WEIBO_USER_ID"));
	}
}
