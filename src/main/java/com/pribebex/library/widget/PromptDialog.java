/*
 * A one-button message dialog on ButtonsDialog that adds a cancelable setting and a dismiss
 * callback. The button click goes to the stored OnButtonClickListener. onDismissed, overriding the
 * base hook, forwards to the stored OnDismissListener.
 */
package com.pribebex.library.widget;

import android.content.Context;

/**
 * Message with one button, that may be kept from being cancelled, and a dismiss callback.
 */
public class PromptDialog extends ButtonsDialog {
	private OnButtonClickListener onButtonClickListener;
	private OnDismissListener onDismissListener;

	public PromptDialog(Context context) {
		super(context);
	}

	public PromptDialog setMessage(int resId) {
		message.setText(resId);
		return this;
	}

	public PromptDialog setButton(int resId) {
		show(buttons[0], resId);
		return this;
	}

	/**
	 * Whether back or a touch outside closes the dialog (true by default).
	 */
	public PromptDialog setCancelable(boolean cancelable) {
		// Acts directly on the dialog returned by getDialog, not on a stored flag.
		getDialog().setCancelable(cancelable);
		return this;
	}

	public PromptDialog setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}

	public PromptDialog setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
		return this;
	}

	@Override
	boolean onButtonClick(int which) {
		if (onButtonClickListener == null) {
			return false;
		}
		onButtonClickListener.onClick(this);
		return true;
	}

	@Override
	protected void onDismissed() {
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
	}
}
