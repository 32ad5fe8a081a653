/*
 * Third-button (OK) handler of the link scan result dialog; it only dismisses the dialog, leaving
 * the scanned link neither opened nor copied.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import com.pribebex.library.widget.MXDialog;
import com.pribebex.library.widget.OnButton3ClickListener;

class MXQRScanDismissListener implements OnButton3ClickListener {
    final MXQRScanButton button;

    MXQRScanDismissListener(MXQRScanButton button) {
        this.button = button;
    }

    @Override
    public void onClick(MXDialog dlg) {
        dlg.dismiss();

    }
}
