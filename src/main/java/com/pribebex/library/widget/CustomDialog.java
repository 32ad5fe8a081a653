/*
 * A fluent message dialog. The message setter fills the text, and each setButton fills a button's
 * text from a resource and makes the button visible. The three listeners are stored separately,
 * and onButtonClick picks one by index. A button with a listener passes the dialog to it and
 * leaves it open; a button without one closes it.
 */
package com.pribebex.library.widget;

import android.content.Context;

/**
 * Message with up to three buttons.
 */
public class CustomDialog extends ButtonsDialog {
	private OnButtonClickListener onButtonClickListener;
	private OnButton2ClickListener onButton2ClickListener;
	private OnButton3ClickListener onButton3ClickListener;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog setMessage(String text) {
		// ButtonsDialog never hides the message view, so this setter needs no visibility change.
		message.setText(text);
		return this;
	}

	public CustomDialog setButton(int resId) {
		show(buttons[0], resId);
		return this;
	}

	public CustomDialog setButton2(int resId) {
		show(buttons[1], resId);
		return this;
	}

	public CustomDialog setButton3(int resId) {
		show(buttons[2], resId);
		return this;
	}

	/**
	 * Whether back or a touch outside closes the dialog (true by default).
	 */
	public CustomDialog setCancelable(boolean cancelable) {
		getDialog().setCancelable(cancelable);
		return this;
	}

	public CustomDialog setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}

	public CustomDialog setOnButton2ClickListener(OnButton2ClickListener listener) {
		onButton2ClickListener = listener;
		return this;
	}

	public CustomDialog setOnButton3ClickListener(OnButton3ClickListener listener) {
		onButton3ClickListener = listener;
		return this;
	}

	@Override
	boolean onButtonClick(int which) {
		// Index 0 is setButton, 1 is setButton2 and 2 is setButton3, the same order as the buttons
		// array.
		if (which == 0 && onButtonClickListener != null) {
			onButtonClickListener.onClick(this);
		} else if (which == 1 && onButton2ClickListener != null) {
			onButton2ClickListener.onClick(this);
		} else if (which == 2 && onButton3ClickListener != null) {
			onButton3ClickListener.onClick(this);
		} else {
			// Reached when the clicked button has no listener; false makes ButtonsDialog dismiss.
			return false;
		}
		return true;
	}
}
