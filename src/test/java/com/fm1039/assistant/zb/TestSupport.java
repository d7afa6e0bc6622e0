package com.fm1039.assistant.zb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bramelia.MmsPlayerActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests: starting the main screen and waiting for the server's answers. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/**
	 * Starts the launcher screen as Android does, with the static state of a new process (a task
	 * of an earlier test may have ended before its answer came); never destroy it (onDestroy ends
	 * the process).
	 */
	public static MmsPlayerActivity startMain() {
		MmsPlayerActivity.ONLINE_USER = null;
		TaskCheckNewWeibo.setRunning(false);
		TaskCheckNewRadioTraffic.setRunning(false);
		TaskCheckNewReply.setRunning(false);
		ActivityController<MmsPlayerActivity> controller = Robolectric.buildActivity(MmsPlayerActivity.class).setup();
		return controller.get();
	}
}
