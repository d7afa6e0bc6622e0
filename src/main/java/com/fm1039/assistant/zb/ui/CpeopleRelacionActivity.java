/*
 * Lists the users a given uid follows, or that user's fans, chosen by the FORWARD_FLAG extra.
 * getFUsers fetches the current page in the background through Api, parses result.users into User
 * objects, rebuilds fUsers and the adapter, and records total and page_count. The footer button
 * then runs TaskRelacionAdd, which fetches the next page and appends it to the same list the
 * adapter holds. The page field is shared by both loaders and by the refresh button. Tapping a row
 * opens that user's weibo page. If MmsPlayerActivity.INSTANCE is null, the activity shows a toast
 * and finishes without setting up any views.
 */
package com.fm1039.assistant.zb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fm1039.assistant.zb.Api;
import com.fm1039.assistant.zb.App;
import com.fm1039.assistant.zb.AsyncImageLoader;
import com.fm1039.assistant.zb.MainSearchActivity;
import com.fm1039.assistant.zb.R;
import com.fm1039.assistant.zb.User;
import com.fm1039.assistant.zb.WeiboOfUserActivity;
import com.bramelia.MmsPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友关系列表
 */
public class CpeopleRelacionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	//公共变量
	private String uid;
	/**
	 * Either "PEOPLE_FOLLOW" or "PEOPLE_FANS". With any other value, onCreate sets no title and
	 * starts no load.
	 */
	private String forward_flag;
	//页面控件
	private ListView relPeopleList;
	private TextView tvTopContent;
	private Button btBack;
	private Button btRefresh;
	private ProgressBar pb;
	//列表数据
	private ArrayList<User> fUsers;
	private PeopleRelcationAdapter adapter;
	/**
	 * 1-based page number, sent to Api as a string by both loaders.
	 */
	private int page = 1;
	//页脚控件
	private View footView;
	private ProgressBar footProgressBar;
	private Button footButtonLoad;
	/**
	 * page_count from the last successful getFUsers parse. It stays 0 until one succeeds, so until
	 * then the footer only reports that there is nothing more.
	 */
	private int dataPageCount;
	private int dataTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_people_relation);
		if(MmsPlayerActivity.INSTANCE == null){
			Toast.makeText(getApplicationContext(), "您已退出应用！", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			relPeopleList = (ListView) findViewById(R.id.list_peopel);
			pb = (ProgressBar) findViewById(R.id.pb_weibo);
			btRefresh = (Button) findViewById(R.id.button_refresh);
			btBack = (Button) findViewById(R.id.button_back);
			tvTopContent = (TextView) findViewById(R.id.text_top_content);
			
			btRefresh.setOnClickListener(this);
			btBack.setOnClickListener(this);
			
			uid = getIntent().getStringExtra("WEIBO_USER_ID");
			String username = getIntent().getStringExtra("WEIBO_USER_NICKNAME");
			forward_flag = getIntent().getStringExtra("FORWARD_FLAG");
			if("PEOPLE_FOLLOW".equals(forward_flag)){
				tvTopContent.setText(username+"的关注人");
				getFUsers(MmsPlayerActivity.ONLINE_USER, pb, uid,forward_flag);
			}else if("PEOPLE_FANS".equals(forward_flag)){
				tvTopContent.setText(username+"的粉丝人");
				getFUsers(MmsPlayerActivity.ONLINE_USER, pb, uid,forward_flag);
			}
			
			//添加页脚控件
			footView = getLayoutInflater().inflate(R.layout.weibo_foot, relPeopleList, false);
			footProgressBar = (ProgressBar) footView.findViewById(R.id.pb_weibo_foot_load);
			footButtonLoad = (Button) footView.findViewById(R.id.button_weibo_foot_load);
			footButtonLoad.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For example, with dataPageCount 3, the first two taps load pages 2 and 3,
					// and a third tap only shows the toast.
					if(page < dataPageCount){
						page ++;
						// The page is advanced before the fetch; a failed load steps it back.
						new TaskRelacionAdd().execute();
					}else{
						Toast.makeText(CpeopleRelacionActivity.this,"没了，就这些了", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			relPeopleList.addFooterView(footView);
			relPeopleList.setOnItemClickListener(this);
		}
	}
	/**
	 * 添加新的关系列表
	 */
	final class TaskRelacionAdd extends AsyncTask<Void, Void, String>{
		/**
		 * Hides and disables the footer button while loading, so a second tap cannot start another
		 * fetch.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			footProgressBar.setVisibility(View.VISIBLE);
			footButtonLoad.setVisibility(View.INVISIBLE);
			footButtonLoad.setEnabled(false);
		};
		@Override
		protected String doInBackground(Void... params) {
			// If the flag matches neither case, the empty string fails JSON parsing below and the
			// page is stepped back.
			String result = "";
			if ("PEOPLE_FOLLOW".equals(forward_flag)){
				result = Api.getFollowByUid(MmsPlayerActivity.ONLINE_USER, uid,page+"");
			} else if ("PEOPLE_FANS".equals(forward_flag)){
				result = Api.getFansByUid(MmsPlayerActivity.ONLINE_USER, uid,page+"");
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject rst = object.getJSONObject("result");
				JSONArray followUsers = rst.getJSONArray("users");
				// An empty users array leaves the list unchanged and keeps page at its advanced
				// value.
				if(followUsers.length() > 0){
					ArrayList<User> newList = new ArrayList<User>();
					for (int i = 0; i < followUsers.length(); i++) {
						JSONObject item = followUsers.getJSONObject(i);
						User user = new User(item.getString("username"),
								item.getString("uid"),
								item.getString("face"), 
								item.getString("gender"),
								item.getString("city"),
								item.getString("topic_count"),
								item.getString("follow_count"),
								item.getString("fans_count"), 
								item.getString("signature"),
								item.getString("level"),
								item.getString("credits"));
						newList.add(user);
					}
					// Appends to the same list instance the adapter holds, so notifying the
					// adapter is enough to show the new rows.
					synchronized (fUsers) {
						fUsers.addAll(newList);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				// Undoes the increment made in the footer click, so the next tap asks for the same
				// page again.
				page --;
				Toast.makeText(CpeopleRelacionActivity.this, "信息更新出错了", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			footProgressBar.setVisibility(View.INVISIBLE);
			footButtonLoad.setVisibility(View.VISIBLE);
			footButtonLoad.setEnabled(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// ONLINE_USER can be null here. The "fans_new" reset is a network call, so it runs on its
		// own thread.
		if (MmsPlayerActivity.ONLINE_USER != null) {
			new Thread() {
				public void run() {
					Api.resetWeiboCount(MmsPlayerActivity.ONLINE_USER,
							MmsPlayerActivity.ONLINE_USER.getUid(), "fans_new");
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_refresh:
			// Starts again from page 1 and reloads it.
			page = 1;
			getFUsers(MmsPlayerActivity.ONLINE_USER, pb, uid,forward_flag);
			break;
		case R.id.button_back:
			finish();
			break;
		case R.id.button_main_search: // 搜索 按钮
			Intent intentSearch = new Intent(CpeopleRelacionActivity.this, MainSearchActivity.class);
			startActivity(intentSearch);
			break;
		}
	}
	/**
	 * Loads whichever page the page field holds and replaces the list, the adapter and the paging
	 * totals.
	 */
	public void getFUsers(final User user,final ProgressBar pb,final String uid,final String flag){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				// Calls equals on flag, so flag must be non-null. onCreate only calls this after
				// matching one of the two flags.
				if (flag.equals("PEOPLE_FANS")) {
					result = Api.getFansByUid(user, uid,page+"");
				} else if (flag.equals("PEOPLE_FOLLOW")) {
					result = Api.getFollowByUid(user, uid,page+"");
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pb.setVisibility(View.GONE);
				try {
					JSONObject object= new JSONObject(result);
					JSONObject rst = object.getJSONObject("result");
					dataTotal = Integer.parseInt(rst.getString("total"));
					dataPageCount = Integer.parseInt(rst.getString("page_count"));
					JSONArray followUsers = rst.getJSONArray("users");
					if (followUsers.length() > 0) {
						// A fresh list and adapter are made on each load, so a refresh drops any
						// rows appended by TaskRelacionAdd.
						fUsers = new ArrayList<User>();
						for (int i = 0; i < followUsers.length(); i++) {
							JSONObject item = followUsers.getJSONObject(i);
							User user = new User(item.getString("username"),
									item.getString("uid"),
									item.getString("face"), 
									item.getString("gender"),
									item.getString("city"), 
									item.getString("topic_count"),
									item.getString("follow_count"), 
									item.getString("fans_count"), 
									item.getString("signature"),
									item.getString("level"),
									item.getString("credits"));
							fUsers.add(user);
						}
						adapter = new PeopleRelcationAdapter(CpeopleRelacionActivity.this, fUsers);
						relPeopleList.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSON error, including a missing users array, shows this zero-relations
					// message.
					Toast.makeText(getApplicationContext(), "亲，您的关系为零哦，快去获得你的新粉丝吧",Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes fUsers directly, since the footer sits after all user rows.
		User fUser = fUsers.get(position);
		Intent intent = new Intent(this, WeiboOfUserActivity.class);
		intent.putExtra("WEIBO_USER_ID", fUser.getUid());
		intent.putExtra("WEIBO_USER_FACE", fUser.getFaceUri());
		intent.putExtra("WEIBO_USER_NICKNAME", fUser.getUsername());
		startActivity(intent);
	}
	/**
	 * Holds the list reference passed in, which is the instance TaskRelacionAdd appends to.
	 */
	class PeopleRelcationAdapter extends BaseAdapter{
		private ArrayList<User> fUsers;
		private Context context;

		public PeopleRelcationAdapter(Context context,
				ArrayList<User> fUsers) {
			this.context = context;
			this.fUsers = fUsers;
		}
		@Override
		public int getCount() {
			return fUsers.size();
		}
		@Override
		public Object getItem(int position) {
			return fUsers.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User fUser = fUsers.get(position);
			View relationView = getLayoutInflater().inflate(R.layout.c_people_relation_item, relPeopleList, false);
			final ImageView imageFace = (ImageView) relationView.findViewById(R.id.iv_people_face);
			App app = (App) getApplication();
			// loadBitmap returns a bitmap now or null. The callback sets it on the row's image
			// view when it arrives, which is why imageFace is final.
			Bitmap pic = app.IMAGE_LOADER.loadBitmap(fUser.getFaceUri(),new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					imageFace.setImageBitmap(imageDrawable);
				}
			});
			if(pic != null){
				imageFace.setImageBitmap(pic);
			}
			TextView textName = (TextView) relationView.findViewById(R.id.tv_people_name);
			TextView textSignName = (TextView) relationView.findViewById(R.id.tv_people_sign_name);
			textName.setText(fUser.getName());
			// A null or empty signature shows placeholder text instead.
			textSignName.setText(TextUtils.isEmpty(fUser.getSignature()) ? "这家伙很懒！什么也没留下。" : fUser.getSignature());
			return relationView;
		}
		
	}
}
