/*
 * Downloads the bulletin for MmsPlayerActivity.ONLINE_USER and inserts it into BulletinManager in
 * the background. Then, depending on hasNew(), it sets the bulletin button text, with or without a
 * "new" icon, and swaps the fifth tab's icon. context must be the MmsPlayerActivity.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.ImageView;

import com.bramelia.MmsPlayerActivity;

public class TaskLoadBulletin extends AsyncTask<Void, Void, Void> {
	private Context context;


	public TaskLoadBulletin(Context ctx) {
		context = ctx;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String result = Api.getBulletin(MmsPlayerActivity.ONLINE_USER);
		// The insert finishes before onPostExecute runs, so hasNew() already reflects this
		// response.
		BulletinManager.getInstance(context).insert(result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Button button = (Button)((Activity)context).findViewById(R.id.button_more_bulletin);
		if (BulletinManager.getInstance(context).hasNew()) {
			SpannableStringBuilder strBuilder = new SpannableStringBuilder("公告信息  ");  	        
			int width = Constant.dip2px(context, 27.75F);
			int height = Constant.dip2px(context, 14.25F);
			Drawable image = context.getResources().getDrawable(R.drawable.image_more_icon_new);
			image.setBounds(0, 0, width, height);  
			SpannableString ss = new SpannableString("icon");  
			ImageSpan is = new ImageSpan(image, ImageSpan.ALIGN_BASELINE); 
			ss.setSpan(is, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			strBuilder.append(ss);
			// Tab index 4 is the fifth tab of the activity's TabWidget.
			button.setText(strBuilder.subSequence(0, strBuilder.length()));
			
			((ImageView)((MmsPlayerActivity)context).getTabWidget().getChildAt(4).findViewById(android.R.id.icon)).setImageResource(R.drawable.image_a_05_new);
		} else {
			button.setText("公告信息");
			
			((ImageView)((MmsPlayerActivity)context).getTabWidget().getChildAt(4).findViewById(android.R.id.icon)).setImageResource(R.drawable.image_a_05);
		}
	}
}
