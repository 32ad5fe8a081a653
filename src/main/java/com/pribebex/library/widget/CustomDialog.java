package com.pribebex.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribebex.library.LayoutIds;
import com.pribebex.library.ViewIds;

/**
 * Message with up to three buttons (layout alert_dialog, no title). A button stays hidden until a
 * text is set for it.
 */
public class CustomDialog extends BaseDialog {
	private final TextView message;
	private final TextView button;
	private final TextView button2;
	private final TextView button3;
	private OnButtonClickListener onButtonClickListener;
	private OnButton2ClickListener onButton2ClickListener;
	private OnButton3ClickListener onButton3ClickListener;

	public CustomDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(LayoutIds.alert_dialog, null);
		message = (TextView) view.findViewById(ViewIds.message);
		button = (TextView) view.findViewById(ViewIds.button);
		button2 = (TextView) view.findViewById(ViewIds.button2);
		button3 = (TextView) view.findViewById(ViewIds.button3);
		view.findViewById(ViewIds.title).setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		// Without a listener a button just closes the dialog.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButtonClickListener != null) {
					onButtonClickListener.onClick(CustomDialog.this);
				} else {
					dismiss();
				}
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButton2ClickListener != null) {
					onButton2ClickListener.onClick(CustomDialog.this);
				} else {
					dismiss();
				}
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButton3ClickListener != null) {
					onButton3ClickListener.onClick(CustomDialog.this);
				} else {
					dismiss();
				}
			}
		});
		setContentView(view);
	}

	public CustomDialog setMessage(String text) {
		message.setText(text);
		return this;
	}

	public CustomDialog setButton(int resId) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setButton2(int resId) {
		button2.setText(resId);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setButton3(int resId) {
		button3.setText(resId);
		button3.setVisibility(View.VISIBLE);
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
}
