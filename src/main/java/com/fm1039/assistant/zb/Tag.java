package com.fm1039.assistant.zb;

/**
 * A topic of the 发现 tab (TaskLoadTag): its name and the users who host it.
 */
public class Tag {
	private String name;
	private String[] userlist;

	public Tag(String name, String[] userlist) {
		this.name = name;
		this.userlist = userlist;
	}

	public String getName() {
		return name;
	}
}
