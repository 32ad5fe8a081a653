/*
 * Wraps a SwitchView inflated from the switchbutton resource with no root, so it gets no parent
 * layout params, and adds it to this view.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.LayoutInflater;

import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.library.widget.SwitchView;

/**
 * 开关按钮
 *
 *
 */
public class MXSwitchButton extends MXView {

    private SwitchView switchView;

    public MXSwitchButton(Context context, MXView parent) {
        super(context, parent);

        LayoutInflater inflater = LayoutInflater.from(context);
        switchView = (SwitchView) inflater.inflate(R.xml.switchbutton, null);

        addView(switchView);
    }
}
