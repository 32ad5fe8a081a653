/*
 * First-button handler of the plain-text scan result dialog; it copies the text captured when the
 * dialog was built to the clipboard through ZXing's ClipboardInterface, using the owning button's
 * context.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import com.google.zxing.client.android.clipboard.ClipboardInterface;
import com.pribebex.library.widget.MXDialog;
import com.pribebex.library.widget.OnButtonClickListener;

class MXQRScanCopyTextListener implements OnButtonClickListener {
    final MXQRScanButton button;
    final String contents;

    MXQRScanCopyTextListener(MXQRScanButton button, String contents) {
        this.button = button;
        this.contents = contents;
    }

    @Override
    public void onClick(MXDialog dlg) {
        ClipboardInterface.setText(contents, button.getContext());

    }
}
