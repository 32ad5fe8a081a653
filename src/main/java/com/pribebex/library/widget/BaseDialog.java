/*
 * Gives every library dialog one close path. The constructor builds a title-less Dialog and routes
 * its cancel back into dismiss(). show() sets the showing flag. dismiss() closes the wrapped
 * dialog if it is open and calls onDismissed once per showing. Subclasses set their content with
 * setContentView and adjust the window through getDialog().
 */
package com.pribebex.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Base of the library dialogs: a wrapper around an android.app.Dialog, not a subclass of it
 * (Dialog.getContext() is final, Dialog.show() returns void, and the subclasses' builder setters
 * return the subclass where Dialog's return void).
 * <p>
 * Every way a shown dialog goes away ends in dismiss(): a call from a button listener or a caller,
 * and a cancel by back or a touch outside. So a subclass that overrides dismiss() sees each one.
 */
public class BaseDialog {
	private final Context context;
	private final Dialog dialog;
	// True from show() until dismiss() has run for that showing.
	private boolean showing;

	public BaseDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				dismiss();
			}
		});
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The wrapped dialog, for subclasses that set its window or cancel behaviour.
	 */
	protected Dialog getDialog() {
		return dialog;
	}

	public void setContentView(View view) {
		dialog.setContentView(view);
	}

	public BaseDialog show() {
		showing = true;
		dialog.show();
		return this;
	}

	public void dismiss() {
		// The isShowing guard lets dismiss run again, from the cancel listener or a second caller,
		// without closing an already closed dialog.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// The flag keeps onDismissed from running twice, for example a cancel after a button's
		// dismiss, and from running on a dialog never shown.
		if (showing) {
			showing = false;
			onDismissed();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Runs once each time a shown dialog is dismissed.
	 */
	protected void onDismissed() {
	}
}
