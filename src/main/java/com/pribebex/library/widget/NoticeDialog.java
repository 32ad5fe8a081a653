package com.pribebex.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribebex.library.LayoutIds;
import com.pribebex.library.ViewIds;

/**
 * Alert with a title, a message and one button (layout alert_dialog). The title and the button
 * stay hidden until a text is set for them.
 */
public class NoticeDialog extends BaseDialog {
	private final TextView title;
	private final TextView message;
	private final TextView button;
	private OnButtonClickListener onButtonClickListener;

	public NoticeDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(LayoutIds.alert_dialog, null);
		title = (TextView) view.findViewById(ViewIds.title);
		message = (TextView) view.findViewById(ViewIds.message);
		button = (TextView) view.findViewById(ViewIds.button);
		title.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		view.findViewById(ViewIds.button2).setVisibility(View.GONE);
		view.findViewById(ViewIds.button3).setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the button just closes the dialog.
				if (onButtonClickListener != null) {
					onButtonClickListener.onClick(NoticeDialog.this);
				} else {
					dismiss();
				}
			}
		});
		setContentView(view);
	}

	public NoticeDialog setTitle(int resId) {
		title.setText(resId);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public NoticeDialog setMessage(int resId) {
		message.setText(resId);
		return this;
	}

	public NoticeDialog setButton(int resId) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public NoticeDialog setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}
}
