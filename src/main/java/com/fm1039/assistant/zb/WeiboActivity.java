package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The post list of one tag (WEIBO_TAG), opened from the traffic page.
 */
public class WeiboActivity extends Activity {
	public static WeiboActivity instance;

	public void showAllWeibo() {
	}

	public void showMeWeibo() {
	}

	public void showFriendWeibo() {
	}

	public void showNearbyWeibo() {
	}

	public void showFireWeibo() {
	}

	/**
	 * One post as the server's lists give it. Posts order by distance (nearest first) and then by
	 * tid, newest first, so a TreeSet keeps every post of the nearby list.
	 */
	public static class WeiboItem implements Parcelable, Comparable<WeiboItem> {
		private String tid, uid, face, nickname, dateline, content, rawContent, image, imageBig, fromString, replys,
				musicId, musicUrl, mapUrl, latitude, longitude, lkType, lkDescription, disStr, timeLong, lastUpdate;

		public WeiboItem(String tid, String uid, String face, String nickname, String dateline, String content,
				String rawContent, String image, String imageBig, String fromString, String replys, String musicId,
				String musicUrl, String mapUrl, String latitude, String longitude, String lkType, String lkDescription,
				String disStr, String timeLong) {
			this(tid, uid, face, nickname, dateline, content, rawContent, image, imageBig, fromString, replys, musicId,
					musicUrl, mapUrl, latitude, longitude, lkType, lkDescription, disStr, timeLong, "");
		}

		public WeiboItem(String tid, String uid, String face, String nickname, String dateline, String content,
				String rawContent, String image, String imageBig, String fromString, String replys, String musicId,
				String musicUrl, String mapUrl, String latitude, String longitude, String lkType, String lkDescription,
				String disStr, String timeLong, String lastUpdate) {
			this.tid = tid;
			this.uid = uid;
			this.face = face;
			this.nickname = nickname;
			this.dateline = dateline;
			this.content = content;
			this.rawContent = rawContent;
			this.image = image;
			this.imageBig = imageBig;
			this.fromString = fromString;
			this.replys = replys;
			this.musicId = musicId;
			this.musicUrl = musicUrl;
			this.mapUrl = mapUrl;
			this.latitude = latitude;
			this.longitude = longitude;
			this.lkType = lkType;
			this.lkDescription = lkDescription;
			this.disStr = disStr;
			this.timeLong = timeLong;
			this.lastUpdate = lastUpdate;
		}

		public String getTID() { return tid; }
		public String getUID() { return uid; }
		public String getImageFace() { return face; }
		public String getNickName() { return nickname; }
		public String getDateLine() { return dateline; }
		public String getContent() { return content; }
		public String getRawContent() { return rawContent; }
		public String getImage() { return image; }
		public String getImageBig() { return imageBig; }
		public String getFromString() { return fromString; }
		public String getReplys() { return replys; }
		public String getMusicID() { return musicId; }
		public String getMusicUrl() { return musicUrl; }
		public String getMapUrl() { return mapUrl; }
		public String getLatitude() { return latitude; }
		public String getLongitude() { return longitude; }
		public String getDisStr() { return disStr; }
		public String getmTimeLong() { return timeLong; }
		public String getLastUpdate() { return lastUpdate; }

		/** The road status of a road condition post (lktype 1, 2, 3), or "" for other posts. */
		public String getLK1() {
			return "1".equals(lkType) ? "畅通" : "2".equals(lkType) ? "缓慢" : "3".equals(lkType) ? "拥堵" : "";
		}

		/** The road condition post's description. */
		public String getLK2() {
			return lkDescription;
		}

		@Override
		public int compareTo(WeiboItem another) {
			int c = Double.compare(distance(this), distance(another));
			if (c != 0) return c;
			return another.tid.compareTo(tid);
		}

		private static double distance(WeiboItem item) {
			try {
				return Double.parseDouble(item.disStr);
			} catch (Exception e) {
				return Double.MAX_VALUE;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeStringArray(new String[] { tid, uid, face, nickname, dateline, content, rawContent, image, imageBig,
					fromString, replys, musicId, musicUrl, mapUrl, latitude, longitude, lkType, lkDescription, disStr,
					timeLong, lastUpdate });
		}

		public static final Parcelable.Creator<WeiboItem> CREATOR = new Parcelable.Creator<WeiboItem>() {
			@Override
			public WeiboItem createFromParcel(Parcel source) {
				String[] s = source.createStringArray();
				return new WeiboItem(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12],
						s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20]);
			}

			@Override
			public WeiboItem[] newArray(int size) {
				return new WeiboItem[size];
			}
		};
	}
}
