// Stand-in for zxing's IntentIntegrator in the variant this app was built with (not the published
// android-integration): it asks the Barcode Scanner app to scan, for request code 20140113; the
// scanner answers with the text in the extra "content". The camera scan itself happens in that
// other app and is not rebuilt.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class IntentIntegrator {

	public static final int REQUEST_CODE = 20140113;
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	private final Activity activity;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the scan activity for REQUEST_CODE and returns null. When no app can scan, it shows
	 * and returns a dialog that says so.
	 */
	public AlertDialog initiateScan() {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
			return null;
		} catch (ActivityNotFoundException e) {
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle("扫描")
					.setMessage("没有可以扫描二维码的应用")
					.setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.show();
			return dialog;
		}
	}
}
