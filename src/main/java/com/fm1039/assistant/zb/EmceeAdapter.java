/*
 * Makes one view per host, showing the name and a picture from the app-wide IMAGE_LOADER. The
 * loader returns a bitmap at once when it has one; otherwise its callback sets the picture later
 * on the ImageView captured for that row.
 */
package com.fm1039.assistant.zb;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The emcee gallery of the radio page: each host's picture and name. */
public class EmceeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Program.Emcee> list;

	public EmceeAdapter(LayoutInflater inflater, ArrayList<Program.Emcee> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Program.Emcee emcee = list.get(position);
		// Inflates a new view on every call and ignores convertView, so a late image callback
		// lands on the view it was made for rather than on a recycled row now showing another
		// host.
		View view = inflater.inflate(R.layout.layout_emcee_item, parent, false);
		final ImageView picture = (ImageView) view.findViewById(R.id.image_emcee);
		((TextView) view.findViewById(R.id.text_emcee_name)).setText(emcee.name);
		// The application must be App, since the loader is kept there.
		App app = (App) inflater.getContext().getApplicationContext();
		Bitmap pic = app.IMAGE_LOADER.loadBitmap(emcee.picture, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				picture.setImageBitmap(imageDrawable);
			}
		});
		// A null return means the image is still loading, and the callback above will set it.
		if (pic != null)
			picture.setImageBitmap(pic);
		return view;
	}
}
