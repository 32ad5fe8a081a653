/*
 * Text widget that opens a date picker dialog on click and shows the chosen date as
 * year-month-day. The dialog starts on today's date. After the base setup, setTreeNode limits the
 * dialog's range with the attribute's from and to values.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.DatePickerAttr;

import java.util.Calendar;

public class MXDatePicker extends MXTextView implements
        android.app.DatePickerDialog.OnDateSetListener {

    DatePickerDialog dialog;

    public MXDatePicker(Context context, MXView parent) {
        super(context, parent);

        Calendar calendar = Calendar.getInstance();
        dialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is 0-based, so month index 0 and day 9 give text ending -1-9; no zero
        // padding is added.
        setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        super.setTreeNode(treeNode);
        DatePickerAttr attr = (DatePickerAttr) getAttr();
        String from = attr.getFrom();
        if (!TextUtils.isEmpty(from)) {
            Object[] ret = MXUtils.parseSql(from);
            // parseSql yields a success flag and a seconds value. Only a successful parse sets a
            // bound, and the seconds are scaled to milliseconds, so 86400 becomes 86400000.
            if ((boolean) ret[0]) {
                long time = Long.parseLong(ret[1].toString()) * 1000;
                dialog.getDatePicker().setMinDate(time);
            }
        }
        String to = attr.getTo();
        if (!TextUtils.isEmpty(to)) {
            Object[] ret = MXUtils.parseSql(to);
            if ((boolean) ret[0]) {
                long time = Long.parseLong(ret[1].toString()) * 1000;
                dialog.getDatePicker().setMaxDate(time);
            }
        }
    }
}
