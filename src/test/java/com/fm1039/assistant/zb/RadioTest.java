/*
 * Tests of the radio tab: the day's program list, playing a stream from the test server, stopping
 * it, recovering from a cut stream, an MMS program, the host gallery, the volume keys and a
 * ringing call. Playback is observed through ShadowPcmTrack. It records each AudioTrack that
 * receives 16-bit writes, the total number of samples written and the largest sample seen. setUp
 * resets those static counters. stopRadio then stops any playback and waits until every recorded
 * track is released, so audio from one test does not carry into the counters of the next.
 */
package com.fm1039.assistant.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelia.MmsPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowPcmTrack is registered for the whole class, so every AudioTrack created by these tests
 * routes its short writes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = RadioTest.ShadowPcmTrack.class)
public class RadioTest {
	/** Robolectric's AudioTrack shadow sees only byte writes: this one records the 16-bit ones. */
	@Implements(AudioTrack.class)
	public static class ShadowPcmTrack extends ShadowAudioTrack {
		/**
		 * Tracks are added from the thread that writes audio and read from the test thread. The
		 * copy-on-write list lets stopRadio iterate it while a track is added.
		 */
		static final List<AudioTrack> TRACKS = new CopyOnWriteArrayList<AudioTrack>();
		/**
		 * Total 16-bit samples passed to every recorded track.
		 */
		static final AtomicInteger WRITTEN = new AtomicInteger();
		/**
		 * Largest absolute sample value seen since setUp.
		 */
		static volatile int peak;
		@RealObject
		AudioTrack track;

		/**
		 * Records the write instead of playing it and returns size, so the caller sees every
		 * sample accepted. Example: a write of {0, -12000, 300} raises peak to at least 12000 and
		 * WRITTEN by 3.
		 */
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// The contains check keeps one entry per track, so the size of TRACKS counts tracks,
			// not writes.
			if (!TRACKS.contains(track)) TRACKS.add(track);
			for (int i = offset; i < offset + size; i++) peak = Math.max(peak, Math.abs(data[i]));
			WRITTEN.addAndGet(size);
			return size;
		}
	}

	/**
	 * Set by startWithPrograms or by a test, and read by stopRadio; it stays null if a test never
	 * starts the main screen.
	 */
	private MmsPlayerActivity main;

	@Before
	public void setUp() {
		// The counters are static, so they would otherwise keep the values of earlier tests.
		ShadowPcmTrack.TRACKS.clear();
		ShadowPcmTrack.WRITTEN.set(0);
		ShadowPcmTrack.peak = 0;
	}

	@After
	public void stopRadio() {
		// Status 1 is what the tests below see while a stream plays; stopping first lets the
		// decode loop release its track. With no recorded tracks the wait passes at once.
		if (main != null && main.player.getStatus() == 1) click(R.id.button_player_stop);
		TestSupport.waitFor("tracks released", () -> {
			for (AudioTrack t : ShadowPcmTrack.TRACKS)
				if (t.getState() != AudioTrack.STATE_UNINITIALIZED) return false;
			return true;
		});
	}

	private MmsPlayerActivity startWithPrograms() {
		main = TestSupport.startMain();
		// Waits for at least one program, since the list loads from the server after start.
		TestSupport.waitFor("program list", () -> main.arraylistProgram.size() > 0);
		return main;
	}

	/** Keeps only the named program in the loaded list, so it becomes the current one. */
	private void onlyProgram(String name) {
		// Removes entries from the activity's own list, so refreshProgram sees only the named
		// program; a name that matches none leaves the list empty.
		main.arraylistProgram.removeIf(p -> !p.getProgramName().equals(name));
		main.refreshProgram();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Idling after the click runs the UI work the click posted before the test reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String info() {
		return ((TextView) main.findViewById(R.id.text_player_info)).getText().toString();
	}

	private void playStream() {
		onlyProgram("早高峰路况直播");
		click(R.id.button_player_start);
		// 20000 samples prove decoding runs, not just that a track exists. At 44100 Hz stereo that
		// is 10000 frames, about 0.23 seconds of audio.
		TestSupport.waitFor("decoded samples", () -> ShadowPcmTrack.WRITTEN.get() > 20000);
	}

	@Test
	public void radioTabListsTheDayAndMarksTheProgramOnAir() {
		startWithPrograms();
		ListView list = (ListView) main.findViewById(R.id.list_program);
		// The server's day holds 9 programs, one row each, and the loading bar is gone once they
		// show.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.pb_program).getVisibility());
		Calendar now = Calendar.getInstance();
		// Minutes since midnight; for example 14:30 gives 870.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int marked = 0;
		for (int i = 0; i < main.arraylistProgram.size(); i++) {
			TextView name = (TextView) main.adapterProgram.getView(i, null, list).findViewById(R.id.text_program_name);
			// Only rows whose name is red are counted as on air.
			if (name.getCurrentTextColor() != Color.RED) continue;
			marked++;
			Program p = main.arraylistProgram.get(i);
			String[] end = p.getEndTime().split(":");
			// An on-air program must start before now and end at or after now. At 00:00 the minute
			// is 0, and any marked row is accepted.
			assertTrue(p.getProgramName(), minutes == 0 || p.getStartTimeMinutes() < minutes
					&& minutes <= Integer.parseInt(end[0]) * 60 + Integer.parseInt(end[1]));
		}
		assertEquals(1, marked);
	}

	@Test
	public void playDecodesTheServersMp3IntoTheAudioTrack() {
		startWithPrograms();
		playStream();
		AudioTrack track = ShadowPcmTrack.TRACKS.get(0);
		assertEquals(44100, track.getSampleRate());
		assertEquals(2, track.getChannelCount());
		// A peak above 10000 shows the decoded samples hold a real signal, not silence.
		assertTrue("a 440 Hz tone, not silence: " + ShadowPcmTrack.peak, ShadowPcmTrack.peak > 10000);
		assertEquals(1, main.player.getStatus());
	}

	@Test
	public void cutStreamReleasesItsTrackAndReconnectsASecondLater() throws Exception {
		// The tone is read from the stub server's data, so the bytes sent below are real MP3 data.
		byte[] tone = Files.readAllBytes(Paths.get("stubs/server/data/tone.mp3"));
		AtomicInteger connections = new AtomicInteger();
		// Port 0 takes any free port, which is read back for the program url.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			// Each connection is counted and closed after one response. Once server.close runs,
			// accept throws and the thread returns.
			while (true) try (Socket s = server.accept()) {
				connections.incrementAndGet();
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!request.readLine().isEmpty()) ;
				// a chunk that claims twice the tone: the read after it fails
				s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(tone.length * 2) + "\r\n").getBytes());
				s.getOutputStream().write(tone);
			} catch (IOException e) {
				return;
			}
		}).start();
		try {
			startWithPrograms();
			onlyProgram("早高峰路况直播");
			// The current program's url field is replaced so the player connects to this local
			// server.
			ReflectionHelpers.setField(main.currentProgram, "url", "http://127.0.0.1:" + server.getLocalPort() + "/radio");
			click(R.id.button_player_start);
			// A second recorded track proves the player reconnected after the failed read.
			TestSupport.waitFor("a second connection's track", () -> ShadowPcmTrack.TRACKS.size() >= 2);
			assertEquals(AudioTrack.STATE_UNINITIALIZED, ShadowPcmTrack.TRACKS.get(0).getState());
			Thread.sleep(500);
			// Half a second after the second track there must still be exactly 2 connections, so
			// no third connect happened at once.
			assertEquals(2, connections.get());
		} finally {
			server.close();
		}
	}

	@Test
	public void playWithoutProgramsSaysSo() {
		main = TestSupport.startMain();
		main.arraylistProgram.clear();
		// No idle follows the click; the toast and status 2 are set during the click itself.
		main.findViewById(R.id.button_player_start).performClick();
		assertEquals(main.getString(R.string.string_program_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, main.player.getStatus());
	}

	@Test
	public void stopEndsTheDecodeLoopAndReleasesTheTrack() throws Exception {
		startWithPrograms();
		playStream();
		click(R.id.button_player_stop);
		assertEquals(main.getString(R.string.string_player_stopped), info());
		AudioTrack track = ShadowPcmTrack.TRACKS.get(0);
		// The stop must release the track the stream used.
		TestSupport.waitFor("track released", () -> track.getState() == AudioTrack.STATE_UNINITIALIZED);
		int written = ShadowPcmTrack.WRITTEN.get();
		Thread.sleep(300);
		// No samples are written during 300 milliseconds after release, so the decode loop has
		// ended.
		assertEquals(written, ShadowPcmTrack.WRITTEN.get());
	}

	private static boolean mmsDecoderRunning() {
		// Matches any live thread whose class is a nested class named DecoderThread.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().endsWith("$DecoderThread")) return true;
		return false;
	}

	@Test
	public void mmsProgramGoesThroughTheMmsPlayerAndEnds() {
		startWithPrograms();
		onlyProgram("高清重播");
		click(R.id.button_player_start);
		// The decoder thread is already running when the click returns.
		assertTrue(mmsDecoderRunning());
		// The MMS decoder ends by itself; the stop below still sets the stopped text.
		TestSupport.waitFor("mms decoder thread ends", () -> !mmsDecoderRunning());
		// No AudioTrack received a 16-bit write on this path.
		assertTrue(ShadowPcmTrack.TRACKS.isEmpty());
		click(R.id.button_player_stop);
		assertEquals(main.getString(R.string.string_player_stopped), info());
	}

	@Test
	public void playingShowsNameAndTurningHostsThatStopHides() {
		startWithPrograms();
		playStream();
		assertEquals("正在播放：早高峰路况直播", info());
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_emcee);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(2, gallery.getAdapter().getCount());
		View host = gallery.getAdapter().getView(1, null, gallery);
		assertEquals("阿畅", ((TextView) host.findViewById(R.id.text_emcee_name)).getText().toString());
		ImageView picture = (ImageView) host.findViewById(R.id.image_emcee);
		TestSupport.waitFor("the host's picture from the server", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
		assertEquals(0, gallery.getSelectedItemPosition());
		// Advancing the main looper clock by 20 seconds moves the gallery from host 0 to host 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(1, gallery.getSelectedItemPosition());
		click(R.id.button_player_stop);
		// Stopping hides the gallery with GONE, not INVISIBLE.
		assertEquals(View.GONE, gallery.getVisibility());
	}

	@Test
	public void volumeKeysMoveTheSeekBarOnlyWhilePlaying() {
		startWithPrograms();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		main.seekPlayerVolume.setProgress(5);
		// Moving the seek bar sets the music stream volume to the same value.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		// While stopped, the volume-up key leaves the seek bar at 5.
		assertEquals(5, main.seekPlayerVolume.getProgress());
		playStream();
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		// While playing, the same key raises the stream volume from 5 to 6.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.seekPlayerVolume.setProgress(0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// At 0, volume down keeps the seek bar at 0.
		assertEquals(0, main.seekPlayerVolume.getProgress());
	}

	@Test
	public void volumeSavedAtExitComesBackAtTheNextStart() {
		main = TestSupport.startMain();
		main.seekPlayerVolume.setProgress(12);
		// Back opens the exit dialog; its positive button saves the volume and ends the process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main = TestSupport.startMain();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The second start restores the saved 12 to both the stream and the seek bar.
		assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(12, main.seekPlayerVolume.getProgress());
	}

	@Test
	public void ringingCallStopsTheRadio() {
		startWithPrograms();
		playStream();
		Intent call = new Intent("android.intent.action.PHONE_STATE");
		// An idle phone state must leave the stream playing; status stays 1.
		main.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.player.getStatus());
		// putExtra replaces the state on the same intent; ringing stops the radio and clears
		// isplaying.
		main.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.string_player_stopped), info());
		assertFalse(main.isplaying);
	}
}
