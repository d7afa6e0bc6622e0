package com.fm1039.assistant.zb;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.bean.ChatMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the current program's chat. INDEX is the id of the newest message loaded and LIST holds
 * what was loaded, so a load asks only for newer messages; with INDEX at 0 the newest are loaded
 * again in place of LIST.
 */
public class TaskLoadChat extends AsyncTask<Boolean, Void, ArrayList<ChatMsg>> {
	public static int INDEX = 0;
	public static final ArrayList<ChatMsg> LIST = new ArrayList<ChatMsg>();
	private static boolean RUNNING = false;
	//LIST所属的节目
	private static String PROGRAM = null;
	private MmsPlayerActivity main;
	private String program;
	private int index;

	public TaskLoadChat(Context context) {
		main = (MmsPlayerActivity) context;
	}

	public static synchronized void setRunning(boolean value) {
		RUNNING = value;
	}

	public static synchronized boolean getRunning() {
		return RUNNING;
	}

	/** The chat room of the current program, by its name ("" while no program is known). */
	static String currentProgram(MmsPlayerActivity main) {
		return main.currentProgram == null ? "" : main.currentProgram.getProgramName();
	}

	@Override
	protected void onPreExecute() {
		setRunning(true);
		program = currentProgram(main);
		//换了节目，从最新的消息加载
		if (!program.equals(PROGRAM)) INDEX = 0;
		index = INDEX;
		main.pbChat.setVisibility(View.VISIBLE);
	}

	@Override
	protected ArrayList<ChatMsg> doInBackground(Boolean... params) {
		try {
			JSONObject object = new JSONObject(Api.getChatList(program, index));
			if (!object.getBoolean("result")) return null;
			ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
			JSONArray array = object.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new ChatMsg(item.getInt("id"), item.getLong("time"), item.getString("content"), 0,
						item.getString("uid"), item.getString("username"), program));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<ChatMsg> result) {
		setRunning(false);
		main.pbChat.setVisibility(View.GONE);
		if (result != null) {
			if (index == 0) LIST.clear();
			for (ChatMsg msg : result) {
				if (msg.getMsgId() > INDEX) INDEX = msg.getMsgId();
			}
			LIST.addAll(result);
			PROGRAM = program;
			main.tickOfChatTimeout = 0;
			main.arraylistChat.clear();
			main.arraylistChat.addAll(LIST);
			main.adapterChat.notifyDataSetChanged();
			if (result.size() > 0) main.listChat.setSelection(LIST.size() - 1);
		}
		main.textChatNone.setVisibility(main.arraylistChat.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
