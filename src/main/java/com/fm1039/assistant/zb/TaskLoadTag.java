/*
 * Fetches the tag list and caches the raw JSON in preferences when its "result" is true. It then
 * always parses from that cache, so a failed fetch falls back to the last good list. Each tag
 * becomes a Tag holding its URL-decoded name and usernames. On the UI thread up to six tag labels
 * are filled, the first is highlighted and stored as stringTag, and TaskLoadWeibo is started.
 */
package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.bramelia.MmsPlayerActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskLoadTag extends AsyncTask<Void, Void, ArrayList<Tag>> {
	private Context context;
	//保存标签信息的文件
	private static final String TAG_FILE = "tag_list";
	//标签信息列表
	private static final String TAG_KEY = "tags";
	

	public TaskLoadTag(Context context){
		this.context = context;
	}
	
	@Override
	protected ArrayList<Tag> doInBackground(Void... params) {
		ArrayList<Tag> list = new ArrayList<Tag>();
		String result = Api.getTagList();
		// A non-JSON or failed response throws JSONException here, which is ignored, so the
		// earlier cache survives.
		try {
			//如果返回正确的标签信息的json字符串，就将其保存起来，以防下次无法获取标签列表
			if(new JSONObject(result).getBoolean("result")){
				SharedPreferences shared = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putString(TAG_KEY, result);
				editor.commit();
			}
		} catch (JSONException e) {
		}
		try {
			//先从SharedPreferences中获取json标签信息
			SharedPreferences shared = context.getSharedPreferences(TAG_FILE, Context.MODE_PRIVATE);
			// With nothing cached, "" makes the JSONObject constructor throw and an empty list is
			// returned.
			result = shared.getString(TAG_KEY, "");
			JSONObject object = new JSONObject(result);
			if(object.getBoolean("result")){
				JSONArray array = object.getJSONArray("list");
				if(array != null && array.length() > 0){
					for(int i = 0;i < array.length();i ++){
						JSONObject tag = array.getJSONObject(i);
						JSONArray users = tag.getJSONArray("userlist");
						String name = URLDecoder.decode(tag.getString("tagname"));
						String[] userlist = new String[users.length()];
						for(int j = 0;j < users.length();j ++){
							userlist[j] = URLDecoder.decode(users.getJSONObject(j).getString("username"));
						}
						list.add(new Tag(name, userlist));
					}
				}
			}
		} catch (Exception e) {
			// A failure part-way through the array clears the entries already added, so the result
			// is never a partial list.
			list.clear();
			e.printStackTrace();
		}
		
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Tag> result) {
		MmsPlayerActivity main = (MmsPlayerActivity)context;
		main.arraylistTag = result;
		// Eight tags fill six labels. Three tags fill labels 0 to 2, and the remaining labels keep
		// their previous state.
		int len = result.size() <= 6 ? result.size() : 6;
		for(int i = 0;i< len;i ++){
			Tag tag = result.get(i);
			main.textWeiboPart[i].setText(tag.getName());
			main.textWeiboPart[i].setBackgroundResource(R.drawable.image_main_part_top_tag_bg_selector);
			main.textWeiboPart[i].setTextColor(context.getResources().getColor(R.color.black));
			main.textWeiboPart[i].setVisibility(View.VISIBLE);
			main.buttonTopicSelected[i] = false;
		}
		//没有标签（首次启动且无网络）时不加载微博
		if (result.size() == 0) return;
		// The first tag is shown as selected by default.
		main.textWeiboPart[0].setBackgroundResource(R.drawable.image_main_part_top_tag_bg3);
		main.textWeiboPart[0].setTextColor(context.getResources().getColor(R.color.white));
		
		main.stringTag = result.get(0).getName();
		// TaskLoadWeibo is an inner class of MmsPlayerActivity, so it is created through the main
		// instance.
		main.new TaskLoadWeibo().execute(true);
	}
}
