// Stand-in for zxing Barcode Scanner's ClipboardInterface: puts text on the Android clipboard.
package com.google.zxing.client.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardInterface {

	private ClipboardInterface() {
	}

	public static void setText(CharSequence text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null)
			return;
		try {
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		} catch (RuntimeException e) {
			// some devices refuse clipboard access (e.g. SecurityException); nothing is copied
		}
	}
}
