/*
 * Second-button handler of the plain-text scan result dialog built by MXQRScanButton; it closes
 * the dialog without acting on the scanned text.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import com.pribebex.library.widget.MXDialog;
import com.pribebex.library.widget.OnButton2ClickListener;

class MXQRScanCancelListener implements OnButton2ClickListener {
    final MXQRScanButton button;

    MXQRScanCancelListener(MXQRScanButton button) {
        this.button = button;
    }

    @Override
    public void onClick(MXDialog dlg) {
        dlg.dismiss();

    }
}
