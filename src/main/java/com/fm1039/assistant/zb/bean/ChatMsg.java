/*
 * A serializable chat message holding the sender, receiver, content, send time, numeric type,
 * message id, fid and ftype. Each constructor fills a different subset of fields and leaves the
 * others at their defaults. getMyid_youid builds a pair key from the type and the two ids on each
 * call.
 */
package com.fm1039.assistant.zb.bean;

import java.io.Serializable;

/**
 * ClassName:ChatMsg 聊天消息
 * 
 */
public class ChatMsg implements Serializable {
	private String fid;
	/**
	 * Has no setter, so it is set only by the two constructors that take it.
	 */
	private String ftype;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFtype() {
		return ftype;
	}

	/**
	 * Fills every field except myid_youid, which is never read.
	 */
	public ChatMsg(int msgId, long sendTime, Object content, int type,
			String senderid, String sendername, String receiverid, String fid,
			String ftype) {
		super();
		this.sendTime = sendTime;
		this.content = content;
		this.type = type;
		this.senderid = senderid;
		this.sendername = sendername;
		this.receiverid = receiverid;
		this.fid = fid;
		this.msgId = msgId;
		this.ftype = ftype;
	}

	/**
	 * Leaves receiverid null, so for type 0 getMyid_youid gives e.g. "7_null" for sender "7".
	 */
	public ChatMsg(int msgId, long sendTime, Object content, int type,
			String senderid, String sendername, String fid, String ftype) {
		super();
		this.sendTime = sendTime;
		this.content = content;
		this.type = type;
		this.senderid = senderid;
		this.sendername = sendername;
		this.fid = fid;
		this.msgId = msgId;
		this.ftype = ftype;
	}

	// 消息id
	private int msgId;

	public int getMsgId() {
		return msgId;
	}

	/**
	 * Strings stay null and numbers zero, so type is 0 until setType is called.
	 */
	public ChatMsg() {
		super();
	}

	// 两个人的id，类型0为"发送者_接收者"，类型1为"接收者_发送者"
	private String myid_youid;

	/**
	 * Ignores the stored field and derives the key instead: sender "7" and receiver "9" give "7_9"
	 * for type 0, "9_7" for type 1, and null for any other type.
	 */
	public String getMyid_youid() {
		return getType() == 0 ? senderid + "_" + receiverid
				: (getType() == 1 ? receiverid + "_"
						+ senderid : null);
	}

	public void setMyid_youid(String myid_youid) {
		this.myid_youid = myid_youid;
	}

	// 发送时间
	private long sendTime;

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	// 消息内容
	private Object content;

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	// 消息类型
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// 消息发送者id
	private String senderid;

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	// 消息接收者id
	private String receiverid;

	public String getReceiverid() {
		return receiverid;
	}

	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}

	// 消息发送者名称
	private String sendername;

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	/**
	 * msgId stays 0, and fid and ftype stay null.
	 */
	public ChatMsg(long sendTime, Object content, int type, String senderid,
			String sendername, String receiverid) {
		super();
		this.sendTime = sendTime;
		this.content = content;
		this.type = type;
		this.senderid = senderid;
		this.sendername = sendername;
		this.receiverid = receiverid;
	}

	/**
	 * fid and ftype stay null.
	 */
	public ChatMsg(int msgId, long sendTime, Object content, int type,
			String senderid, String sendername, String receiverid) {
		super();
		this.sendTime = sendTime;
		this.content = content;
		this.type = type;
		this.senderid = senderid;
		this.sendername = sendername;
		this.receiverid = receiverid;
		this.msgId = msgId;
	}

}
