package com.fm1039.assistant.zb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.fm1039.assistant.zb.engin.*;
import com.fm1039.assistant.zb.ui.*;

import java.io.File;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Issue 9: the voice player with its buttons and bubbles, the loading and face dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DialogsTest {
	private Activity activity;
	private File voice;
	private MediaPlayer mp = new MediaPlayer();
	private Button play, stop;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		voice = new File(activity.getFilesDir(), "voice.amr");
		voice.createNewFile();
		// A 4.7 s clip as the player sees it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4700, 0));
		MyMediaPlayer.file = null;
		play = new Button(activity);
		stop = new Button(activity);
		stop.setVisibility(View.GONE);
	}

	private static void playToEnd() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void playVoiceShowsStopUntilCompletionOrPause() {
		MyMediaPlayer.playVoice(mp, voice, play, stop, activity);
		assertTrue(mp.isPlaying());
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.VISIBLE, stop.getVisibility());
		assertEquals("4”", stop.getText().toString());
		playToEnd();
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, stop.getVisibility());
		MyMediaPlayer.playVoice(mp, voice, play, stop, activity);
		MyMediaPlayer.pauseVoice(mp, play, stop);
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void playVoice2AnimatesBubblesUntilCompletion() {
		MyLiftButton lift = new MyLiftButton(activity);
		MyRightButton right = new MyRightButton(activity);
		MyMediaPlayer.playVoice2(mp, voice, activity, lift, right);
		AnimationDrawable playing = (AnimationDrawable) lift.getBackground();
		assertTrue(playing.isRunning());
		assertTrue(((AnimationDrawable) right.getBackground()).isRunning());
		playToEnd();
		assertFalse(playing.isRunning());
		assertEquals(R.drawable.chat_lift_voice_play, shadowOf(lift.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.chat_right_voice_play, shadowOf(right.getBackground()).getCreatedFromResId());
	}

	@Test
	public void missingFileIsSaidAndBrokenOneDeleted() {
		MyMediaPlayer.playVoice(mp, new File(activity.getFilesDir(), "gone.amr"), play, stop, activity);
		assertEquals("声音文件不存在或已删除", ShadowToast.getTextOfLatestToast());
		MyMediaPlayer.playVoice(mp, voice, play, stop, activity);
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(voice.exists());
		assertEquals("声音文件损坏，请重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void loadingDialogShowsItsTextAndDismisses() {
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.setLoadText("正在登录……");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("正在登录……", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void faceDialogShowsChoicesAndDismisses() {
		FacePhotoSetDialog dialog = new FacePhotoSetDialog(activity);
		dialog.show();
		assertTrue(dialog.btFacePhoto.isShown() && dialog.btFacePic.isShown());
		dialog.findViewById(R.id.ll_photo_bottom).performClick();
		assertTrue(dialog.isShowing());
		dialog.btFaceCancle.performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(dialog.isShowing());
	}
}
