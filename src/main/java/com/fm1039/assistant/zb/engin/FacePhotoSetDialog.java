/*
 * A bottom-styled dialog offering two photo-source buttons plus a cancel button that dismisses it.
 * The photo and picture buttons are public fields with no listener set here, so the caller
 * attaches their actions after construction. Any touch that no view in the dialog consumes
 * dismisses it.
 */
package com.fm1039.assistant.zb.engin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fm1039.assistant.zb.R;

public class FacePhotoSetDialog extends Dialog {
	public FacePhotoSetDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.people_face_dialog_settings, null);
		llPhotoBottom = (LinearLayout) view.findViewById(R.id.ll_photo_bottom);
		btFacePhoto = (Button) view.findViewById(R.id.bt_face_from_photo);
		btFacePic = (Button) view.findViewById(R.id.bt_face_from_pic);
		btFaceCancel = (Button) view.findViewById(R.id.bt_face_cancle);
		// 阻止点击后的消失
		llPhotoBottom.setOnClickListener(null);
		btFaceCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();

			}
		});
		setContentView(view);
	}

	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	
	// 布局
	private LinearLayout llPhotoBottom;
	/**
	 * Only btFaceCancel gets a listener here; callers must set listeners on the other two.
	 */
	public Button btFacePhoto, btFacePic, btFaceCancel;

	/**
	 * Returning true marks the touch handled after dismissing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return true;
	}

	

}
