package com.pribebex.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribebex.library.LayoutIds;
import com.pribebex.library.ViewIds;

/**
 * Message with one button (layout alert_dialog, no title). The button stays hidden until a text is
 * set for it. The OnDismissListener runs once the dialog is dismissed, however that happens.
 */
public class PromptDialog extends BaseDialog {
	private final TextView message;
	private final TextView button;
	private OnButtonClickListener onButtonClickListener;
	private OnDismissListener onDismissListener;

	public PromptDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(LayoutIds.alert_dialog, null);
		message = (TextView) view.findViewById(ViewIds.message);
		button = (TextView) view.findViewById(ViewIds.button);
		view.findViewById(ViewIds.title).setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		view.findViewById(ViewIds.button2).setVisibility(View.GONE);
		view.findViewById(ViewIds.button3).setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the button just closes the dialog.
				if (onButtonClickListener != null) {
					onButtonClickListener.onClick(PromptDialog.this);
				} else {
					dismiss();
				}
			}
		});
		setContentView(view);
	}

	public PromptDialog setMessage(int resId) {
		message.setText(resId);
		return this;
	}

	public PromptDialog setButton(int resId) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Whether back or a touch outside closes the dialog (true by default).
	 */
	public PromptDialog setCancelable(boolean cancelable) {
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
	protected void onDismissed() {
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
	}
}
