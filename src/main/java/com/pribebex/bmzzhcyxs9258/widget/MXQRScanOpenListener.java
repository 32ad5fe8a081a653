/*
 * First-button handler of the link scan result dialog that opens the scanned address with an
 * ACTION_VIEW intent, so the system picks an app such as a browser.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Intent;
import android.net.Uri;

import com.pribebex.library.widget.MXDialog;
import com.pribebex.library.widget.OnButtonClickListener;

class MXQRScanOpenListener implements OnButtonClickListener {
    final MXQRScanButton button;
    final String contents;

    MXQRScanOpenListener(MXQRScanButton button, String contents) {
        this.button = button;
        this.contents = contents;
    }

    @Override
    public void onClick(MXDialog dlg) {
        // Uri.parse does no validation, so the string reaches the intent exactly as scanned.
        Uri uri = Uri.parse(contents);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        button.getContext().startActivity(intent);

    }
}
