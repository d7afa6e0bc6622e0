/*
 * Checks MyMediaPlayer's voice playback against Robolectric's ShadowMediaPlayer, using a plain
 * Activity, a MediaPlayer and two buttons built as fields for each test. clip creates an empty
 * voice.amr and registers it as a media source. It also sets the player to emulate device errors,
 * so a call made in the wrong state shows up as an error. MyMediaPlayer.file is static and is
 * reset to null in clip, since its value would otherwise carry over between tests.
 */
package com.fm1039.assistant.zb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.fm1039.assistant.zb.engin.MyMediaPlayer;
import com.fm1039.assistant.zb.ui.*;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** MyMediaPlayer (the dialogs: AccountsTest; playVoice on the details screen: FindTest). */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	File voice = new File(a.getFilesDir(), "voice.amr");
	MediaPlayer mp = new MediaPlayer();
	Button play = new Button(a), stop = new Button(a);

	void clip() throws Exception {
		voice.createNewFile();
		// MediaInfo(4700, 0) means 4700 ms long with no preparation delay. The 5 s idle in
		// playVoice2AnimatesBubblesUntilCompletion therefore runs past the end of the clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(4700, 0));
		MyMediaPlayer.file = null;
		emulate(mp);
	}

	/** As a device: a call in the wrong state puts the player in its error state. */
	static MediaPlayer emulate(MediaPlayer player) {
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		return player;
	}

	@Test
	public void playVoice2AnimatesBubblesUntilCompletion() throws Exception {
		clip();
		MyLiftButton lift = new MyLiftButton(a);
		MyMediaPlayer.playVoice2(mp, voice, a, lift, new MyRightButton(a));
		// While playing, the lift button's background must be a running AnimationDrawable. After
		// completion it must be replaced by the still chat_lift_voice_play picture.
		AnimationDrawable playing = (AnimationDrawable) lift.getBackground();
		assertTrue(playing.isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(playing.isRunning());
		assertEquals(R.drawable.chat_lift_voice_play, shadowOf(lift.getBackground()).getCreatedFromResId());
	}

	@Test
	public void missingFileIsSaidAndBrokenOneDeleted() throws Exception {
		// No file exists yet and no clip is registered, so the call must only show the toast.
		MyMediaPlayer.playVoice(mp, voice, play, stop, a);
		assertEquals("声音文件不存在或已删除", ShadowToast.getTextOfLatestToast());
		clip();
		MyMediaPlayer.playVoice(mp, voice, play, stop, a);
		// An error from the player must delete the file and show the play button again.
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(voice.exists());
		assertEquals(View.VISIBLE, play.getVisibility());
		// downloaded again to the same path, it is prepared again
		voice.createNewFile();
		MyMediaPlayer.playVoice(mp, voice, play, stop, a);
		assertTrue(mp.isPlaying());
		// The same error-then-replay sequence is run through playVoice2, here with null buttons.
		MyMediaPlayer.playVoice2(mp, voice, a, null, null);
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		voice.createNewFile();
		MyMediaPlayer.playVoice2(mp, voice, a, null, null);
		assertTrue(mp.isPlaying());
	}

	@Test
	public void anotherPlayerPreparesTheSameFile() throws Exception {
		clip();
		MyMediaPlayer.playVoice(mp, voice, play, stop, a);
		// A second player given the same file must end up playing it, independently of the first
		// player.
		MediaPlayer other = emulate(new MediaPlayer());
		MyMediaPlayer.playVoice(other, voice, play, stop, a);
		assertTrue(other.isPlaying());
	}
}
