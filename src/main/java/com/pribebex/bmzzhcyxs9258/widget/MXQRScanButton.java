package com.pribebex.bmzzhcyxs9258.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.widget.MXDialog;

/**
 * 二维码扫描按钮点击事件
 *
 *
 */
public class MXQRScanButton extends MXTextView {

	public MXQRScanButton(Context context, MXView parent) {
		super(context, parent);
		setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a scan request result with RESULT_OK is handled, and the text is read from the
		// "content" extra.
		String contents = null;
		// 20140113: request code of the scan activity
		if (resultCode == Activity.RESULT_OK
				&& requestCode == IntentIntegrator.REQUEST_CODE) {
			if (data != null) {
				contents = data.getStringExtra("content");

				// Lower-casing is used only for the scheme check; the original string is what gets
				// shown, copied or opened.
				if (contents.toLowerCase().startsWith("http://")) {
					if (contents.contains("LINGYUNDATA=")) {

						String lingyunData = MXUtils
								.getLingyunData(contents);
						Log.d("TEST", "lingyunData=" + lingyunData);
						handleAction(lingyunData);
					} else {
						new MXDialog(getContext())
								.setTitle("扫描结果")
								.setMessage(contents)
								.setButton("浏览器打开")
								.setOnButtonClickListener(
										new MXQRScanOpenListener(this, contents))
								.setButton2("复制")
								.setOnButton2ClickListener(
										new MXQRScanCopyListener(this, contents))
								.setButton3(R.string.ok)
								.setOnButton3ClickListener(
										new MXQRScanDismissListener(this))
								.show();
					}
				} else {
					new MXDialog(getContext())
							.setTitle("扫描结果")
							.setMessage(contents)
							.setButton("复制")
							.setOnButtonClickListener(
									new MXQRScanCopyTextListener(this, contents))
							.setButton2(R.string.ok)
							.setOnButton2ClickListener(
									new MXQRScanCancelListener(this)).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The context must be an Activity for this cast; when it is an MXActivity, the scan is
		// started from its parent activity instead.
		Activity activity = (Activity) getContext();
		if (activity instanceof MXActivity) {
			activity = activity.getParent();
		}

		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();

	}

}
