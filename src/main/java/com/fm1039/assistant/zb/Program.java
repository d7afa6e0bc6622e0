package com.fm1039.assistant.zb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One program of the day's list: its name, start and end times ("HH:mm"), stream address and
 * hosts. The hosts' list is built from the program's data by refreshEmceeList, which the player
 * calls before it plays.
 */
public class Program {
	/** A host of the program: the name and the picture's address. */
	public static class Emcee {
		public final String name;
		public final String picture;

		Emcee(String name, String picture) {
			this.name = name;
			this.picture = picture;
		}
	}

	private String programName;
	private String startTime;
	private String endTime;
	private String url;
	private JSONArray emcees;
	private ArrayList<Emcee> list = new ArrayList<Emcee>();

	public Program(JSONObject object) throws JSONException {
		programName = object.getString("name");
		startTime = object.getString("start");
		endTime = object.getString("end");
		url = object.getString("url");
		emcees = object.optJSONArray("emcee");
	}

	public String getProgramName() {
		return programName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getUrl() {
		return url;
	}

	/** Minutes since midnight of the start, e.g. "14:30" gives 870. */
	public int getStartTimeMinutes() {
		String[] parts = startTime.split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	public ArrayList<Emcee> getList() {
		return list;
	}

	public void refreshEmceeList() {
		list.clear();
		for (int i = 0; emcees != null && i < emcees.length(); i++) {
			JSONObject emcee = emcees.optJSONObject(i);
			if (emcee != null)
				list.add(new Emcee(emcee.optString("name"), emcee.optString("picture")));
		}
	}

	/** The same program of a reloaded list: same name, times and address. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Program))
			return false;
		Program p = (Program) o;
		return programName.equals(p.programName) && startTime.equals(p.startTime) && endTime.equals(p.endTime) && url.equals(p.url);
	}

	@Override
	public int hashCode() {
		return (programName + startTime + endTime + url).hashCode();
	}
}
