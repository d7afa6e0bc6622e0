package com.fm1039.assistant.zb.engin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.R;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Values shared by the screens: the map key, the folder for photos and recordings, and the faces
 * that posts write as [name].
 */
public class PublicDate {

	/** The key handed to the map manager. */
	public static String baiduMapKey = "fm1039";

	/** The face grid: the pictures and the names written as [name] in a post's text. */
	public static final int[] mImageIds = { R.drawable.image_face_01, R.drawable.image_face_02,
			R.drawable.image_face_03, R.drawable.image_face_04, R.drawable.image_face_05, R.drawable.image_face_06,
			R.drawable.image_face_07, R.drawable.image_face_08, R.drawable.image_face_09, R.drawable.image_face_10,
			R.drawable.image_face_11, R.drawable.image_face_12 };
	public static final String[] mImageNames = { "微笑", "大笑", "哭", "生气", "惊讶", "害羞", "酷", "困", "爱心", "赞",
			"堵车", "汽车" };

	private static final Pattern FACE = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** The folder for the photo and the recording of a post: the app's external files folder, or
	 * its own files folder when there is no external storage. */
	public static File getMobileSdCardFile() {
		Context context = MmsPlayerActivity.INSTANCE.getApplicationContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) dir = context.getFilesDir();
		dir.mkdirs();
		return dir;
	}

	/** The text with each [name] of the face grid shown as its picture. */
	public static CharSequence replaceTextToFace(Context context, String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int i = Arrays.asList(mImageNames).indexOf(m.group(1));
			if (i < 0) continue;
			Drawable d = context.getResources().getDrawable(mImageIds[i]);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ss.setSpan(new ImageSpan(d, m.group(), ImageSpan.ALIGN_BASELINE), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
