/*
 * Shows a five-page swipeable help guide and closes when the last page is tapped. One ImageView is
 * built per drawable in ImgIDs and handed to a ViewPager through the inner PagerAdapter, which
 * adds and removes those same cached views. A page-change listener moves the focused indicator
 * among five dot views so it tracks the selected page. A preferences editor on "config" is also
 * opened in onCreate.
 */
package com.fm1039.assistant.zb.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fm1039.assistant.zb.R;

import java.util.ArrayList;
import java.util.List;

public class FirstHelpActivity extends Activity {
	/**
	 * One drawable per help page. The page count comes from images.size(), but dots always holds
	 * exactly five views, so a sixth page here would make onPageSelected index past the end of
	 * dots.
	 */
	private int[] ImgIDs = {R.drawable.w01,R.drawable.w02,R.drawable.w03,R.drawable.w04,R.drawable.w05};
	private List<ImageView> images = new ArrayList<ImageView>();
	/**
	 * Filled in page order, so dots.get(i) is the indicator for page i.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		//初始化图片资源
		for(int i = 0;i < ImgIDs.length;i ++){
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setBackgroundResource(ImgIDs[i]);
			images.add(imageView);
		}
		
		final ViewPager vp_help = (ViewPager)findViewById(R.id.vp_help);
		dots.add((ImageView)findViewById(R.id.dot_1));
		dots.add((ImageView)findViewById(R.id.dot_2));
		dots.add((ImageView)findViewById(R.id.dot_3));
		dots.add((ImageView)findViewById(R.id.dot_4));
		dots.add((ImageView)findViewById(R.id.dot_5));
		
		//*********  设置 ViewPager 的原生适配器  ********
		vp_help.setAdapter(new MyViewPager());
		vp_help.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 because the pager first shows page 0. After each selection it holds the
			// page whose dot must be switched back to unfocused.
			int oldPosition = 0;
			@Override
			public void onPageSelected(int position) {
				// Focus goes on first, so reselecting the same page still ends focused only if
				// position differs from oldPosition.
				dots.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
				dots.get(oldPosition).setBackgroundResource(R.drawable.page_indicator_unfocused);
				oldPosition = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	/**
	 * ViewPager 的原生适配器
	 */
	private class MyViewPager extends PagerAdapter{
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// The view is not recreated, so instantiateItem must be able to add the same cached
			// instance back for this position.
			view.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			view.addView(images.get(position));
			images.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index 4 is the last of the five pages, so only a tap on the final page
					// leaves the guide.
					if(position == 4){
						finish();
					}
				}
			});
			// Returning the view itself as the key is what makes the identity check in
			// isViewFromObject match.
			return images.get(position);
		}
	}
}
