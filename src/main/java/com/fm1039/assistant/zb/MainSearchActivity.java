/*
 * Sends the trimmed search word to Api.searchWeibo on a background task. The reply is parsed by
 * MmsPlayerActivity.INSTANCE.parserFireWeibo into WeiboItems, which a new WeiboAdapter then shows.
 * Tapping a row opens WeiboDetailsActivity with that post. The adapter field is replaced on each
 * search and read by the item listener, so taps are matched against the latest results.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;

import java.util.ArrayList;

/** The posts whose text holds a word. */
public class MainSearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private EditText editSearch;
	private ListView listSearch;
	private ProgressBar pbSearch;
	private TextView textNone;
	/**
	 * Null until a search succeeds; the list has no rows before then, so no item click can arrive
	 * earlier.
	 */
	private WeiboAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		buttonBack.setOnTouchListener(this);
		findViewById(R.id.button_search).setOnClickListener(this);
		editSearch = (EditText) findViewById(R.id.edit_search);
		listSearch = (ListView) findViewById(R.id.list_search);
		pbSearch = (ProgressBar) findViewById(R.id.pb_search);
		textNone = (TextView) findViewById(R.id.text_search_none);
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainSearchActivity.this, WeiboDetailsActivity.class);
				// Looks up the post by its position in the current adapter's list.
				intent.putExtra("WEIBO_ITEM", adapter.getList().get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_search:
			String word = editSearch.getText().toString().trim();
			// Blank or spaces-only input starts no search and shows no message. Each finished task
			// replaces the adapter, so of several searches the last to finish is the one shown.
			if (word.length() > 0) new TaskSearch().execute(word);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.image_button_back_hd);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(R.drawable.image_button_back);
		}
		// Returning false lets the click listener still run after the background swap.
		return false;
	}

	final class TaskSearch extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the spinner is visible for the whole
			// wait.
			pbSearch.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return Api.searchWeibo(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden before parsing, so a failure does not leave the spinner running.
			pbSearch.setVisibility(View.GONE);
			try {
				ArrayList<WeiboActivity.WeiboItem> posts = new ArrayList<WeiboActivity.WeiboItem>();
				// Throws if MmsPlayerActivity.INSTANCE is null or the reply can't be parsed; the
				// catch below turns either into the load-failure toast.
				MmsPlayerActivity.INSTANCE.parserFireWeibo(result, posts);
				adapter = new WeiboAdapter(MainSearchActivity.this, posts, "", true, (App) getApplication());
				listSearch.setAdapter(adapter);
				// The "none" text is shown only when the search returned no posts.
				textNone.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				Toast.makeText(MainSearchActivity.this, R.string.string_load_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
