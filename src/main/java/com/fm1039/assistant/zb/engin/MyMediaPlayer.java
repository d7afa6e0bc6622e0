/*
 * Static helpers that play a voice file on a MediaPlayer the caller supplies and update buttons to
 * match. playVoice swaps a play/stop button pair, while playVoice2 drives animated left and right
 * buttons. On every play, the music stream volume is set to 20 and completion and error listeners
 * are re-registered for that call's file and buttons. An error resets the player, forgets the
 * remembered file and deletes the file. pauseVoice pauses playback and restores the play button.
 */
package com.fm1039.assistant.zb.engin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fm1039.assistant.zb.R;
import com.fm1039.assistant.zb.ui.MyLiftButton;
import com.fm1039.assistant.zb.ui.MyRightButton;

import java.io.File;

/**
 * @ClassName: MyMediaPlayer
 * @Description: 音乐播放类
 */
public class MyMediaPlayer {

	/**
	 * The file last prepared, and the player it was prepared into; shared by both play methods, so
	 * only the same file on the same player skips preparation.
	 */
	public static File file;
	private static MediaPlayer player;

	/**
	 * @Title: playVoice
	 * @Description: 播放音频播放
	 */
	public static void playVoice(final MediaPlayer mp, final File file,
			final Button button, final Button button2, final Context context) {
		// Any exception from setDataSource, prepare or start is caught here and shown as a failure
		// toast.
		try {
			if (file.exists()) {

				// 判断给mp播放器重置播放器播放的文件路径
				if (!file.equals(MyMediaPlayer.file) || mp != player) {
					// 重置播放器
					mp.reset();
					// 指定音频文件路径给播放器
					mp.setDataSource(file.getAbsolutePath());
					// 准备播放
					mp.prepare();
					// Recorded only after prepare succeeds, so if prepare fails the next call with
					// this file prepares it again.
					MyMediaPlayer.file = file;
					player = mp;
				}
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
				// 真正开始播放
				mp.start();

				// The duration in milliseconds is divided as an integer, so 4500 ms is labelled
				// "4”".
				int len = mp.getDuration() / 1000;
				// If either button is null, the labels and visibility are left unchanged.
				if ((button != null) && (button2 != null)) {
					button.setText(len + "”");
					button2.setText(len + "”");
					button.setVisibility(View.GONE);
					// 设置当前播放的按钮是停止播放按钮
					button2.setVisibility(View.VISIBLE);
				}
				// 监听播放完成事件
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						if ((button != null) && (button2 != null)) {
							button.setVisibility(View.VISIBLE);
							button.setBackgroundResource(R.drawable.image_button_weibo_sound_play_start);
							button2.setVisibility(View.GONE);
						}

					}
				});
				
				// Each call replaces the previous listeners, so the file and buttons captured here
				// belong to the latest call.
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
                        // Reset returns the player to idle, so a new copy at the same path is
                        // prepared again.
                        mp.reset() ;
                        MyMediaPlayer.file = null;
                        Toast.makeText(context, "声音文件损坏，请重新下载", Toast.LENGTH_SHORT).show();
                        if(file != null)
                        {
                               file.delete() ;
                        }
                        // Returning false makes MediaPlayer also call the completion listener,
                        // which shows the play button again.
                        return false;
					}
				}) ;

			} else {
				Toast.makeText(context, "声音文件不存在或已删除", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "声音播放失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * @Title: pauseVoice
	 * @Description:未播放完全时暂停
	 */
	public static void pauseVoice(final MediaPlayer mp, final Button button, final Button button2) {
		// Does nothing unless the player is playing. The remembered file is kept, so a later
		// playVoice with the same file and player skips preparation and start resumes from the
		// paused position.
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			if((button != null) && (button2 != null))
			{
				button.setVisibility(View.VISIBLE);
				button.setBackgroundResource(R.drawable.image_button_weibo_sound_play_start);
				button2.setVisibility(View.GONE);
			}
			
		}

	}

	
	/**
	 * @Title: playVoice2
	 * @Description: 播放音频播放
	 */
	public static void playVoice2(final MediaPlayer mp, final File file,
			final Context context,final MyLiftButton liftButton, final MyRightButton rightButton) {
		try {
			if (file.exists()) {

				// 判断给mp播放器重置播放器播放的文件路径
				if (!file.equals(MyMediaPlayer.file) || mp != player) {
					// 重置播放器
					mp.reset();
					// 指定音频文件路径给播放器
					mp.setDataSource(file.getAbsolutePath());
					// 准备播放
					mp.prepare();
					MyMediaPlayer.file = file;
					player = mp;
					// These run only when a new source has just been prepared, and before
					// startAnimation below.
					if(liftButton!= null)liftButton.playComplete();
					if(rightButton!=null)rightButton.playComplete();
				}
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
				// 真正开始播放
				mp.start();

				if(liftButton!= null) liftButton.startAnimation();
				if(rightButton!=null) rightButton.startAnimation();
				// 监听播放完成事件
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						if(liftButton!= null)liftButton.playComplete();
						if(rightButton!=null)rightButton.playComplete();
					}
				});
				
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
                        // Unlike playVoice, this error path shows no toast. Returning false below
                        // still triggers the completion listener, which calls playComplete.
                        mp.reset() ;
                        MyMediaPlayer.file = null;
                        if(file != null)
                        {
                               file.delete() ;
                        }
                        return false;
					}
				}) ;

			} else {
				Toast.makeText(context, "声音文件不存在或已删除", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "声音播放失败", Toast.LENGTH_SHORT).show();
		}

	}
}
