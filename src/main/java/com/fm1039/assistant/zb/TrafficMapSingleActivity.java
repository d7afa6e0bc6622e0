package com.fm1039.assistant.zb;

import java.util.ArrayList;

/** One post's place on the map (WEIBO_ITEM, a WeiboActivity.WeiboItem with a position). */
public class TrafficMapSingleActivity extends TrafficMapActivity {
	@Override
	protected void load() {
		ArrayList<WeiboActivity.WeiboItem> posts = new ArrayList<WeiboActivity.WeiboItem>();
		posts.add((WeiboActivity.WeiboItem) getIntent().getParcelableExtra("WEIBO_ITEM"));
		showPosts(posts);
	}
}
