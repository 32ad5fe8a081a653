package com.pribebex.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribebex.library.LayoutIds;
import com.pribebex.library.ViewIds;

/**
 * Title, message and up to three buttons (layout alert_dialog). The title and a button stay hidden
 * until a text is set for them. Not the app's page dialog com.pribebex.bmzzhcyxs9258.widget.MXDialog.
 */
public class MXDialog extends BaseDialog {
	private final TextView title;
	private final TextView message;
	private final TextView button;
	private final TextView button2;
	private final TextView button3;
	private OnButtonClickListener onButtonClickListener;
	private OnButton2ClickListener onButton2ClickListener;
	private OnButton3ClickListener onButton3ClickListener;

	public MXDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(LayoutIds.alert_dialog, null);
		title = (TextView) view.findViewById(ViewIds.title);
		message = (TextView) view.findViewById(ViewIds.message);
		button = (TextView) view.findViewById(ViewIds.button);
		button2 = (TextView) view.findViewById(ViewIds.button2);
		button3 = (TextView) view.findViewById(ViewIds.button3);
		title.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		// Without a listener a button just closes the dialog.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButtonClickListener != null) {
					onButtonClickListener.onClick(MXDialog.this);
				} else {
					dismiss();
				}
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButton2ClickListener != null) {
					onButton2ClickListener.onClick(MXDialog.this);
				} else {
					dismiss();
				}
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButton3ClickListener != null) {
					onButton3ClickListener.onClick(MXDialog.this);
				} else {
					dismiss();
				}
			}
		});
		setContentView(view);
	}

	public MXDialog setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public MXDialog setMessage(String text) {
		message.setText(text);
		return this;
	}

	public MXDialog setButton(String text) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public MXDialog setButton2(String text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public MXDialog setButton2(int resId) {
		button2.setText(resId);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public MXDialog setButton3(int resId) {
		button3.setText(resId);
		button3.setVisibility(View.VISIBLE);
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
}
