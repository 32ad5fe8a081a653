/*
 * Shows a time as text and, on click, opens a 24-hour time picker. The chosen hour and minute
 * become the text through setText.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

public class MXTimePicker extends MXTextView implements TimePickerDialog.OnTimeSetListener {
	TimePickerDialog dialog;

	public MXTimePicker(Context context, MXView parent) {
		super(context, parent);

		Calendar c = Calendar.getInstance();
		// The start time is the clock at construction, read only once, and true selects the
		// 24-hour view.
		dialog = new TimePickerDialog(context, this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	@Override
	public void onTimeSet(TimePicker v, int h, int m) {
		// Only the minute is zero-padded: 9 and 5 give "9:05".
		setText(h + ":" + (m < 10 ? "0" + m : m));
	}
}
