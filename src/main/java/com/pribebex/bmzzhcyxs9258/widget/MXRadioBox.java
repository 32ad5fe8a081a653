/*
 * Check box that acts as a radio button: a click while checked only runs the MX click action, and
 * only an unchecked box is passed to MXCheckBox's onClick.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.View;

/**
 * 单选框
 *
 */
public class MXRadioBox extends MXCheckBox{

    public MXRadioBox(Context context, MXView parent) {
        super(context, parent);
    }

    @Override
    public void onClick(View v) {
        if (isChecked()) {
            performMXClick();
        } else {
            super.onClick(v);
        }

    }

}
