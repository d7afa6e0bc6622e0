package com.fm1039.assistant.zb;

/**
 * A user of the app's server: the logged-in one (MmsPlayerActivity.ONLINE_USER, with its password)
 * or one in a follow or fans list.
 */
public class User {
	private String username;
	private String password = "";
	private String uid;
	private String face;
	private String topicCount;
	private String followCount;
	private String fansCount;
	private String signature;

	/** The server's gender, city, level and credits are shown nowhere in the app. */
	public User(String username, String uid, String face, String gender, String city, String topicCount,
			String followCount, String fansCount, String signature, String level, String credits) {
		this.username = username;
		this.uid = uid;
		this.face = face;
		this.topicCount = topicCount;
		this.followCount = followCount;
		this.fansCount = fansCount;
		this.signature = signature;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public String getFaceUri() {
		return face;
	}

	public void setFaceUri(String face) {
		this.face = face;
	}

	public String getTopicCount() {
		return topicCount;
	}

	public String getFollowCount() {
		return followCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public String getSignature() {
		return signature;
	}

}
