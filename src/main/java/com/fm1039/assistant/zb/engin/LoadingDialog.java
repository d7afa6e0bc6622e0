/*
 * A centered loading dialog whose message text can be changed, shown without dimming whatever lies
 * behind it.
 */
package com.fm1039.assistant.zb.engin;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fm1039.assistant.zb.R;

/**
 * 
 * @ClassName: LoadingDialog
 * @Description: 自定义加载提示的Dialog类
 */
public class LoadingDialog extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		this.mContext = context;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);

		setContentView(layout);
		// Changes to the attributes take effect only once they are passed back through
		// setAttributes below.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// 背景不变暗
		lp.dimAmount = 0.0f;
		// Alpha 1 keeps the dialog fully opaque.
		lp.alpha = 1;
		getWindow().setAttributes(lp);

	}

	/**
	 * Updates the same TextView found in the constructor, so it works before or while the dialog
	 * is shown.
	 */
	public void setLoadText(String content) {
		loadtext.setText(content);
	}

	
}
