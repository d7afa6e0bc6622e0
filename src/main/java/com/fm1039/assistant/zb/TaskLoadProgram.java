/*
 * Shows the radio page's spinner, fetches and parses the day's program list off the main thread,
 * then swaps it into the page's list. doInBackground turns every failure into null, whether it is
 * a false result flag, a network error or a parse error. onPostExecute takes null as the one
 * signal for its failure toast.
 */
package com.fm1039.assistant.zb;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bramelia.MmsPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the day's program list into the radio page and marks the program on air. */
public class TaskLoadProgram extends AsyncTask<Void, Void, ArrayList<Program>> {
	private MmsPlayerActivity main;

	public TaskLoadProgram(MmsPlayerActivity main) {
		this.main = main;
	}

	@Override
	protected void onPreExecute() {
		main.pbProgram.setVisibility(View.VISIBLE);
	}

	@Override
	protected ArrayList<Program> doInBackground(Void... params) {
		try {
			// A parse error or a missing field in any entry drops the whole list, not just the bad
			// entry.
			JSONObject object = new JSONObject(Api.getProgramList());
			if (!object.getBoolean("result"))
				return null;
			ArrayList<Program> list = new ArrayList<Program>();
			JSONArray array = object.getJSONArray("list");
			for (int i = 0; i < array.length(); i++)
				list.add(new Program(array.getJSONObject(i)));
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Program> result) {
		main.pbProgram.setVisibility(View.GONE);
		if (result == null) {
			Toast.makeText(main, "亲，网络不给力啊，请手动刷新", Toast.LENGTH_SHORT).show();
			return;
		}
		// Clearing and refilling the same list keeps the adapter bound to it. notifyDataSetChanged
		// has to follow so that the list view redraws.
		main.arraylistProgram.clear();
		main.arraylistProgram.addAll(result);
		main.adapterProgram.notifyDataSetChanged();
		main.refreshProgram();
	}
}
