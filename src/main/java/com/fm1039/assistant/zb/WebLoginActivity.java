/*
 * Runs a web login page in a WebView and returns the credentials to the caller as the activity
 * result. onCreate loads the page from the "URL" extra, and onResume clears all WebView cookies.
 * After each page load, MyWebViewClient reads the cookies for that page. Once a "loginstate"
 * cookie appears, it finishes with RESULT_OK plus Username and Password extras, or with
 * RESULT_CANCELED when the state is not true. MyWebChromeClient hides the progress bar when
 * loading reaches 100.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class WebLoginActivity extends Activity {

	private String url;
	private WebView webView;

	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weblogin);

		// Set first so that leaving by the back key, before any login cookie is seen, reports a
		// cancel.
		this.setResult(RESULT_CANCELED);
		// getExtras() is used directly, so the starting Intent must carry extras that include
		// "URL".
		url = this.getIntent().getExtras().getString("URL");

		progressBar = (ProgressBar) findViewById(R.id.pb_web_login_view);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.web_login_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every page load come from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new MyWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		// 删除存在的Cookie
		CookieSyncManager.createInstance(this);
		// createInstance must run before the CookieSyncManager.getInstance call below. Clearing
		// cookies on every resume means a loginstate cookie left from an earlier session cannot
		// end the login at the first page load.
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		super.onResume();

		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	private final class MyWebViewClient extends WebViewClient {

		private WebLoginActivity activity;

		public MyWebViewClient(WebLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every followed link inside this WebView; returning true stops the system from
			// handling it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			String cookie = CookieManager.getInstance().getCookie(url);
			// Pages without a loginstate cookie pass through unchanged, so the pages and redirects
			// before login keep loading.
			if (cookie != null && cookie.indexOf("loginstate") != -1) {

				String[] kv = cookie.split(";");

				String state = "";
				String username = "";
				String password = "";

				for (int i = 0; i < kv.length; i++) {
					String v = kv[i].trim();
					// Pairs are split on ';' and trimmed, and the substring offsets skip the name
					// and equals sign: "loginstate=" is 11 characters, while "username=" and
					// "password=" are 9 each. Matching is by contains, tested in this order, so a
					// pair is claimed by the first name it contains.
					if (v.indexOf("loginstate") != -1) {
						state = v.substring(11);
					} else if (v.indexOf("username") != -1) {
						username = v.substring(9);
					} else if (v.indexOf("password") != -1) {
						password = v.substring(9);
					}
				}

				// WebView Cookie中的username使用gb2312编码
				// 使用loginstate来判断登陆成功
				if (!Boolean.parseBoolean(state)) {
					// 取消登陆
					activity.setResult(Activity.RESULT_CANCELED);
					// Boolean.parseBoolean is true only for "true", in any case; any other value,
					// including an empty one, ends the login as a cancel.
					activity.finish();
					return;
				}

				// 对username进行url解码
				username = username.replace('/', '%');
				// The username arrives with '/' where URL encoding has '%', so /AB/CD has become
				// %AB%CD and its bytes are read as gb2312. If decoding throws, the %-form is kept
				// as the result.
				try {
					username = URLDecoder.decode(username, "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The password is passed on exactly as read from the cookie, with no decoding.
				Intent data = new Intent();
				data.putExtra("Username", username);
				data.putExtra("Password", password);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			} else {
				super.onPageFinished(view, url);
			}
		}
	}

	private final class MyWebChromeClient extends WebChromeClient {

		private WebLoginActivity activity;

		public MyWebChromeClient(WebLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The bar is hidden at 100 and is never shown again for later pages.
			if (newProgress == 100) {
				activity.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
