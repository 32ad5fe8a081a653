/*
 * A three-button dialog built on ButtonsDialog. The setters fill the inherited title, message and
 * button views and return the dialog for chaining. The listener setters store one callback per
 * button, and onButtonClick maps a button index to the matching stored callback.
 */
package com.pribebex.library.widget;

import android.content.Context;

/**
 * Title, message and up to three buttons whose labels are strings or string resources. Not the
 * app's page dialog com.pribebex.bmzzhcyxs9258.widget.MXDialog.
 */
public class MXDialog extends ButtonsDialog {
	/**
	 * One listener per button; each stays null until set, and a null listener makes onButtonClick
	 * report the click as unhandled.
	 */
	private OnButtonClickListener onButtonClickListener;
	private OnButton2ClickListener onButton2ClickListener;
	private OnButton3ClickListener onButton3ClickListener;

	public MXDialog(Context context) {
		super(context);
	}

	/**
	 * Text overloads exist for the title and the first and second buttons; the third button only
	 * takes a resource id, and the second takes both.
	 */
	public MXDialog setTitle(String text) {
		show(title, text);
		return this;
	}

	/**
	 * The message goes straight to setText, unlike the title and buttons, which go through the
	 * inherited show.
	 */
	public MXDialog setMessage(String text) {
		message.setText(text);
		return this;
	}

	public MXDialog setButton(String text) {
		show(buttons[0], text);
		return this;
	}

	public MXDialog setButton2(String text) {
		show(buttons[1], text);
		return this;
	}

	public MXDialog setButton2(int resId) {
		show(buttons[1], resId);
		return this;
	}

	public MXDialog setButton3(int resId) {
		show(buttons[2], resId);
		return this;
	}

	public MXDialog setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}

	public MXDialog setOnButton2ClickListener(OnButton2ClickListener listener) {
		onButton2ClickListener = listener;
		return this;
	}

	public MXDialog setOnButton3ClickListener(OnButton3ClickListener listener) {
		onButton3ClickListener = listener;
		return this;
	}

	/**
	 * Indexes 0, 1 and 2 are the first, second and third buttons, and true means a listener ran.
	 * Passing this, whose static type is MXDialog, selects the MXDialog overload of each listener
	 * interface, so a listener that only overrides another overload does nothing here.
	 */
	@Override
	boolean onButtonClick(int which) {
		if (which == 0 && onButtonClickListener != null) {
			onButtonClickListener.onClick(this);
		} else if (which == 1 && onButton2ClickListener != null) {
			onButton2ClickListener.onClick(this);
		} else if (which == 2 && onButton3ClickListener != null) {
			onButton3ClickListener.onClick(this);
		} else {
			return false;
		}
		return true;
	}
}
