/*
 * A single-button alert on ButtonsDialog whose title, message and button all take string resource
 * ids; a click goes to the one stored listener.
 */
package com.pribebex.library.widget;

import android.content.Context;

/**
 * Alert with a title, a message and one button.
 */
public class NoticeDialog extends ButtonsDialog {
	private OnButtonClickListener onButtonClickListener;

	public NoticeDialog(Context context) {
		super(context);
	}

	public NoticeDialog setTitle(int resId) {
		show(title, resId);
		return this;
	}

	public NoticeDialog setMessage(int resId) {
		message.setText(resId);
		return this;
	}

	public NoticeDialog setButton(int resId) {
		show(buttons[0], resId);
		return this;
	}

	public NoticeDialog setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}

	/**
	 * The index is ignored, so any button reaches the listener, which receives the NoticeDialog
	 * overload; returns false when no listener is set.
	 */
	@Override
	boolean onButtonClick(int which) {
		if (onButtonClickListener == null) {
			return false;
		}
		onButtonClickListener.onClick(this);
		return true;
	}
}
