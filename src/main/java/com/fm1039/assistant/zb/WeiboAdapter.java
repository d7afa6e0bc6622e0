/*
 * Builds the rows of a microblog feed: avatar, nickname, time, cleaned text, optional map
 * thumbnail and picture, voice clip buttons, source, reply count and optional traffic status. Rows
 * are cached by position in viewList, which starts with one placeholder TextView per item; getView
 * binds a row only while its placeholder is still there. Images come from app.IMAGE_LOADER, either
 * returned at once or delivered by callback. Voice clips play through TaskPlaySound, with at most
 * one task per adapter in playTask and one static MediaPlayer shared by all tasks.
 */
package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm1039.assistant.zb.engin.PublicDate;
import com.bramelia.MmsPlayerActivity;

import java.util.ArrayList;

public class WeiboAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<WeiboActivity.WeiboItem> list;
	/**
	 * False marks a nearby feed, where each row shows the item's distance text.
	 */
	private boolean isNotNearbyWeibo;
	/**
	 * Its "#tag#" form is stripped from every post body.
	 */
	private String stringTag;
	/**
	 * Filled only in the constructor, one entry per item, so it stays aligned with list only if no
	 * items are added afterwards.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Holds the result of the latest loadBitmap call, reused for avatar, map and picture; each use
	 * reads it straight after its own call.
	 */
	Bitmap pic = null;
	private App app;

	public WeiboAdapter(Context context, ArrayList<WeiboActivity.WeiboItem> list,
			String stringTag, boolean isNotNearbyWeibo, App app) {
		this.app = app;
		this.isNotNearbyWeibo = isNotNearbyWeibo;
		this.stringTag = stringTag;
		this.context = context;
		this.list = list;
		for (int i = 0; i < this.list.size(); i++) {
			this.viewList.add(new TextView(context));
		}
	}

	public ArrayList<WeiboActivity.WeiboItem> getList() {
		return list;
	}

	public ArrayList<View> getViewList() {
		return this.viewList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取列表项, 根据不同的索引创建不同的列表项,
		// 并保存创建好的列表项索引,下次直接返回,不必再次创建
		final WeiboActivity.WeiboItem item = list.get(position);
		// convertView is ignored; a row already built for this position is returned as is, without
		// rebinding.
		View itemView = viewList.get(position);

		// An exact TextView class marks a position not yet built; an inflated row has another
		// class.
		if (itemView.getClass() == TextView.class) {

			itemView = View.inflate(context, R.layout.layout_weibo_item, null);
			viewList.set(position, itemView);

			final ImageView imageFace = (ImageView) itemView
					.findViewById(R.id.image_weibo_face);
			if (!isNotNearbyWeibo) {
				TextView distance = (TextView) itemView
						.findViewById(R.id.text_weibo_distance);
				distance.setVisibility(View.VISIBLE);
				distance.setText(item.getDisStr());
			}

			// A non-null return is set at once, and the callback sets the image whenever it is
			// called, so both paths show the same avatar.
			pic = app.IMAGE_LOADER.loadBitmap(item.getImageFace(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
					imageFace.setImageBitmap(imageDrawable);
				}
			});
			if(pic!=null){
				imageFace.setImageBitmap(pic);
			}

			imageFace.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent weibo = new Intent(context,
							WeiboOfUserActivity.class);
					weibo.putExtra("WEIBO_USER_ID", item.getUID());
					weibo.putExtra("WEIBO_USER_FACE", item.getImageFace());
					weibo.putExtra("WEIBO_USER_NICKNAME", item.getNickName());
					context.startActivity(weibo);
				}
			});

			TextView nickname = (TextView) itemView
					.findViewById(R.id.text_weibo_nickname);
			nickname.setText(item.getNickName());

			TextView dateline = (TextView) itemView
					.findViewById(R.id.text_weibo_dateline);
			dateline.setText(item.getDateLine());

			TextView content = (TextView) itemView
					.findViewById(R.id.text_weibo_content);

			String tempContent = item.getRawContent();

			// 去除Tag
			tempContent = tempContent.replaceAll("#" + stringTag + "#", "");

			/**
			 * 判断是否有'位置: http...'字样的字串,如果有,则去除
			 */
			int tempContentIndex = tempContent
					.indexOf("位置：http://t.weibo-host.example/index.php?mod=plugin&plugin=map:map&q=");
			// The full-width colon form of the location link is checked first, then the ASCII
			// colon form, and the body is cut at the one found. Only bodies without a location
			// link go through PublicDate.replaceTextToFace; cut text is set without face
			// replacement.
			if (tempContentIndex != -1) {
				content.setText(tempContent.substring(0, tempContentIndex));
			} else {
				int tempContentIndex1 = tempContent
						.indexOf("位置:http://t.weibo-host.example/index.php?mod=plugin&plugin=map:map&q=");
				if (tempContentIndex1 != -1) {
					content.setText(tempContent.substring(0, tempContentIndex1));
				} else {
					// 表情处理
					content.setText(PublicDate.replaceTextToFace(context,
							tempContent));
				}
			}

			// getMapUrl must not be null here. A blank URL leaves the map thumbnail as the layout
			// defines it, with no click handler.
			if (item.getMapUrl().trim().length() > 0) {

				// 路况绑定缩略图
				final ImageView imageMap = (ImageView) itemView
						.findViewById(R.id.image_weibo_map_pic);
				// The thumbnail is made visible only when a bitmap is set, in either path.
				pic = app.IMAGE_LOADER.loadBitmap(item.getMapUrl(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
						imageMap.setImageBitmap(imageDrawable);
						imageMap.setVisibility(View.VISIBLE);
					}
				});
				if(pic!=null){
					imageMap.setImageBitmap(pic);
					imageMap.setVisibility(View.VISIBLE);
				}

				imageMap.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent map = new Intent(WeiboAdapter.this.context,
								TrafficMapSingleActivity.class);
						map.putExtra("WEIBO_ITEM", item);
						WeiboAdapter.this.context.startActivity(map);
					}
				});
			}

			final ImageView image = (ImageView) itemView
					.findViewById(R.id.image_weibo_pic);
			// The picture is made visible and clickable only once a bitmap is set. The click
			// binding is repeated in the callback because the callback may run after getView has
			// returned.
			pic = app.IMAGE_LOADER.loadBitmap(item.getImage(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
					image.setImageBitmap(imageDrawable);
					image.setVisibility(View.VISIBLE);
					
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent bigPic = new Intent(WeiboAdapter.this.context,
									BigPicActivity.class);
							bigPic.putExtra("WEIBO_IMAGE_URL",
									item.getImageBig());
							bigPic.putExtra("WEIBO_IMAGE_URL_SMALL",
									item.getImage());
							WeiboAdapter.this.context.startActivity(bigPic);
						}
					});
				}
			});
			
			if(pic!= null){
				image.setImageBitmap(pic);
				image.setVisibility(View.VISIBLE);
				
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent bigPic = new Intent(WeiboAdapter.this.context,
								BigPicActivity.class);
						bigPic.putExtra("WEIBO_IMAGE_URL",
								item.getImageBig());
						bigPic.putExtra("WEIBO_IMAGE_URL_SMALL",
								item.getImage());
						WeiboAdapter.this.context.startActivity(bigPic);
					}
				});
			}

			// 添加声音播放按钮事件({@link Button})
			final Button playStart = (Button) itemView
					.findViewById(R.id.button_weibo_sound_play_start);
			final Button playStop = (Button) itemView
					.findViewById(R.id.button_weibo_sound_play_stop);
			playStart.setText(item.getmTimeLong() + "”");
			playStop.setText(item.getmTimeLong() + "”");

			playStart.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.image_button_weibo_sound_play_start_hd);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.image_button_weibo_sound_play_start);
						break;
					}
					return false;
				}
			});

			playStop.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Shows the loading image while the task has started preparing and
						// onPrepared has not yet run.
						if (playTask.isLoading()) {
							v.setBackgroundResource(R.drawable.image_button_weibo_sound_play_load_hd);
						} else {
							v.setBackgroundResource(R.drawable.image_button_weibo_sound_play_stop_hd);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (playTask.isLoading()) {
							v.setBackgroundResource(R.drawable.image_button_weibo_sound_play_load);
						} else {
							v.setBackgroundResource(R.drawable.image_button_weibo_sound_play_stop);
						}
						break;
					}
					return false;
				}
			});

			// 播放按钮
			playStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A flag on MmsPlayerActivity.INSTANCE blocks voice playback while that player
					// is playing.
					if (MmsPlayerActivity.INSTANCE.isplaying) {// 音频播放标志
						Toast.makeText(WeiboAdapter.this.context,
								"播放语音前，请先停止音频广播", Toast.LENGTH_SHORT)
								.show();
					} else {
						// playTask is shared by all rows, so stopping it here also resets the
						// buttons of the row that was playing before.
						if (playTask != null) {
							// 按钮播放状态重置
							playTask.stop();

							// 销毁任务
							playTask = null;
						}

						playTask = new TaskPlaySound(context, item.getMusicUrl(),
								playStart, playStop);
						// The stop button shows the loading image until onPrepared publishes
						// VALUE_START_PLAYING.
						playTask.execute();
						playStart.setVisibility(View.GONE);
						playStop.setVisibility(View.VISIBLE);
						playStop.setBackgroundResource(R.drawable.image_button_weibo_sound_play_load);
					}
				}
			});

			// 播放中停止按钮
			playStop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The buttons are reset here as well, because stop() is skipped when no task
					// exists.
					if (playTask != null) {
						playTask.stop();
						playTask = null;
					}

					playStart.setVisibility(View.VISIBLE);
					playStop.setVisibility(View.GONE);
				}
			});

			// 隐藏播放按钮
			// 设置语音播放按钮的显示
			playStart.setVisibility(View.GONE);
			playStop.setVisibility(View.GONE);
			// Only items whose music id is not "0", ignoring case, show the play button;
			// getMusicID must not be null.
			if (!item.getMusicID().equalsIgnoreCase("0")) {
				playStart.setVisibility(View.VISIBLE);
				playStop.setVisibility(View.GONE);
			}

			// 来源
			TextView from = (TextView) itemView
					.findViewById(R.id.text_weibo_from_string);
			from.setText(item.getFromString());

			Button replys = (Button) itemView
					.findViewById(R.id.button_weibo_replys);
			replys.setText(String.format("评论: %s", item.getReplys()));
			// Each row gets its own JumpReplays holding that item's TID.
			replys.setOnClickListener(new JumpReplays(item.getTID()));

			// getLK1 is the status text with an icon, and a non-blank getLK2 adds a second line
			// with its own icon. getLK1 also sets the color of the status, source and reply texts:
			// "畅通" (clear) is green, "缓慢" (slow) is amber and "拥堵" (congested) is red. Any other
			// value is opaque black, with no status icon set.
			if (item.getLK1() != null && item.getLK1().trim().length() > 0) {

				// 路况信息
				TextView lk = (TextView) itemView
						.findViewById(R.id.text_weibo_lk);
				if (item.getLK2() != null && item.getLK2().trim().length() > 0) {
					TextView lk_sg = (TextView) itemView
							.findViewById(R.id.text_weibo_lk_sg);
					lk_sg.setText(item.getLK2());
					lk_sg.setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.image_weibo_lk_sg).setVisibility(
							View.VISIBLE);
				}
				lk.setText(String.format("%s", item.getLK1()));
				lk.setVisibility(View.VISIBLE);

				ImageView zt = (ImageView) itemView
						.findViewById(R.id.image_weibo_lk_zt);
				zt.setVisibility(View.VISIBLE);
				int c = 0xFF000000;
				if (item.getLK1().equalsIgnoreCase("畅通")) {
					c = 0xFF02AE0A;
					zt.setBackgroundResource(R.drawable.image_icon_weibo_lk_ct);
				} else if (item.getLK1().equalsIgnoreCase("缓慢")) {
					c = 0xFFFFAC01;
					zt.setBackgroundResource(R.drawable.image_icon_weibo_lk_hm);
				} else if (item.getLK1().equalsIgnoreCase("拥堵")) {
					c = 0xFFFF0000;
					zt.setBackgroundResource(R.drawable.image_icon_weibo_lk_yd);
				}
				lk.setTextColor(c);
				from.setTextColor(c);
				replys.setTextColor(c);
			} else {
				// Rows without traffic status drop the splitter from the layout.
				itemView.findViewById(R.id.text_weibo_split).setVisibility(
						View.GONE);
			}
		}

		return itemView;
	}

	/**
	 * Static, so every TaskPlaySound of every adapter shares this one player; stop() in any task
	 * releases whichever player is current.
	 */
	private static MediaPlayer player;
	/**
	 * The adapter's single active voice task, replaced on each play and cleared on each stop.
	 */
	private TaskPlaySound playTask;

	/** 播放声音 */
	public static class TaskPlaySound extends AsyncTask<Void, Integer, Void>
			implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener {

		/** 加载音频 */
		private static final int VALUE_LOAD_PLAYING = 1;
		/** 停止播放 */
		private static final int VALUE_STOP_PLAYING = 0;
		/** 开始播放 */
		private static final int VALUE_START_PLAYING = 2;

		private Context context;
		/**
		 * A value of -1 means no volume has been saved yet.
		 */
		private int volume = -1;
		private Button buttonStart;
		private Button buttonStop;
		private String playUrl;
		/**
		 * True from the start of doInBackground until onPrepared; the UI thread reads it to pick
		 * the stop button image.
		 */
		private boolean loading = false;

		public TaskPlaySound(Context context, String url, Button start,
				Button stop) {
			this.context = context;
			this.playUrl = url;
			this.buttonStart = start;
			this.buttonStop = stop;
		}

		public boolean isLoading() {

			return loading;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Progress codes arrive here on the UI thread, so stop() and button changes are routed
			// through publishProgress from the background thread and player callbacks.
			switch (values[0]) {
			case VALUE_STOP_PLAYING:

				stop();
				break;
			case VALUE_LOAD_PLAYING:
				buttonStart.setVisibility(View.GONE);
				buttonStop.setVisibility(View.VISIBLE);
				buttonStop
						.setBackgroundResource(R.drawable.image_button_weibo_sound_play_load);
				break;
			case VALUE_START_PLAYING:
				buttonStop
						.setBackgroundResource(R.drawable.image_button_weibo_sound_play_stop);
				break;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			loading = true;

			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The music stream volume is saved before being forced to index 20, so stop() can
			// restore it.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);

			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnErrorListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);

			try {
				player.setDataSource(playUrl);
				// prepareAsync returns at once and playback starts in onPrepared. If setDataSource
				// or prepareAsync throws, VALUE_STOP_PLAYING resets the buttons and restores the
				// volume.
				player.prepareAsync();

				this.publishProgress(VALUE_LOAD_PLAYING);
			} catch (Exception e) {
				this.publishProgress(VALUE_STOP_PLAYING);
			}

			return null;
		}

		/**
		 * Called from the UI thread both by the adapter and through VALUE_STOP_PLAYING; the volume
		 * is restored only once doInBackground has saved it.
		 */
		public void stop() {

			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (volume >= 0)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

			if (player != null) {
				// The static field is cleared after release, so a later stop() from any task skips
				// the player.
				player.reset();
				player.release();
				player = null;
			}
			buttonStart.setVisibility(View.VISIBLE);
			buttonStop.setVisibility(View.GONE);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {

			this.publishProgress(VALUE_STOP_PLAYING);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			this.publishProgress(VALUE_STOP_PLAYING);
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				// loading is cleared before start, so the stop button's touch images switch from
				// loading to stop.
				loading = false;
				mp.start();

				this.publishProgress(VALUE_START_PLAYING);
			} catch (Exception e) {
				this.publishProgress(VALUE_STOP_PLAYING);
			}
		}
	}

	/**
	 * 停止播放任务
	 */
	public void stopPlayTask() {
		// Lets the adapter's owner end playback, restoring the volume and the row's buttons.
		if (playTask != null) {
			playTask.stop();
			playTask = null;
		}
	}

	/**
	 * Opens AddReplysActivity for one post, passing the stored id as the "TID" extra.
	 */
	class JumpReplays implements View.OnClickListener {
		private String mTID;

		public JumpReplays(String tid) {
			mTID = tid;
		}

		@Override
		public void onClick(View v) {
			Intent addReplys = new Intent(WeiboAdapter.this.context,
					AddReplysActivity.class);
			addReplys.putExtra("TID", mTID);
			WeiboAdapter.this.context.startActivity(addReplys);
		}
	}
}
