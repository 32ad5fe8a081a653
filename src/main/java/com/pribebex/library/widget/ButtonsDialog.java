/*
 * Inflates the shared alert layout and wires its three buttons to one click path. Each click asks
 * the subclass's onButtonClick, and closes the dialog through dismiss() only when that returns
 * false. Subclasses fill the title and buttons with the show helpers, which also make the view
 * visible.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribebex.library.LayoutIds;
import com.pribebex.library.ViewIds;

/**
 * Title, message and up to three buttons (layout alert_dialog). The title and each button stay
 * hidden until a text is set for them; a button without a listener just closes the dialog.
 */
abstract class ButtonsDialog extends BaseDialog {
	final TextView title;
	final TextView message;
	final TextView[] buttons = new TextView[3];

	ButtonsDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(LayoutIds.alert_dialog, null);
		title = (TextView) view.findViewById(ViewIds.title);
		message = (TextView) view.findViewById(ViewIds.message);
		title.setVisibility(View.GONE);
		int[] ids = { ViewIds.button, ViewIds.button2, ViewIds.button3 };
		for (int i = 0; i < ids.length; i++) {
			// Copied into a final local so each listener keeps its own index: 0, 1 or 2.
			final int which = i;
			buttons[i] = (TextView) view.findViewById(ids[i]);
			buttons[i].setVisibility(View.GONE);
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When a listener takes the click the dialog stays open, so that listener must
					// call dismiss itself if the dialog should close.
					if (!onButtonClick(which)) {
						dismiss();
					}
				}
			});
		}
		setContentView(view);
	}

	void show(TextView view, CharSequence text) {
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}

	void show(TextView view, int resId) {
		show(view, getContext().getString(resId));
	}

	/** Hands a click on button 0, 1 or 2 to its listener; false when it has none. */
	abstract boolean onButtonClick(int which);
}
