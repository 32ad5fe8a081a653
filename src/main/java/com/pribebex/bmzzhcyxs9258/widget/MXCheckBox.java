/*
 * Checkbox drawn as text, whose checked state swaps font colour and background between the normal
 * and down attributes and mirrors the state into its data as checked 1 or 0. A click toggles the
 * state, then lets an enclosing checkgroup correct it, then tells the listener. Initial state
 * comes from the check attribute resolved as a clause. setChecked with fromData true updates the
 * look and data without calling onChange.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.attr.CheckBoxAttr;

public class MXCheckBox extends MXTextView {

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(MXCheckBox mxCheckBox, boolean checked);
    }

    private boolean checked;
    /**
     * Mirrors setClickable; when it is false, touches are neither intercepted nor handled, so taps
     * do not toggle the box.
     */
    private boolean clickable;

    private OnCheckedChangeListener onCheckedChangeListener;

    public MXCheckBox(Context context, MXView parent) {
        super(context, parent);
        setOnClickListener(this);
    }

    private void applyCheckFromData() {
        String check = MXUtils.parseClause(this, ((CheckBoxAttr) getAttr()).getCheck());
        // Accepts true or 1 and false or 0; any other value leaves the current state as it is.
        if ("true".equals(check) || "1".equals(check)) {
            setChecked(true, true);
        } else if ("false".equals(check) || "0".equals(check)) {
            setChecked(false, true);
        }
    }

    public String getValue() {
        return ((CheckBoxAttr) getAttr()).getValue();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void loadDataSrc() {
        applyCheckFromData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        setChecked(!checked);
        MXView mxCheckGroup = findParentByMXTag("checkgroup");
        // The group runs before the listener and may flip this box back, so the listener receives
        // the final value rather than simply the toggled one.
        if (mxCheckGroup != null) {
            ((MXCheckGroup) mxCheckGroup).onCheckedChanged(this);
        }
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (clickable) return super.onInterceptTouchEvent(ev);
        else return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickable) return super.onTouchEvent(event);
        else return false;
    }

    public void reset() {
        String check = MXUtils.parseClause(this, ((CheckBoxAttr) getAttr()).getCheck());
        // parseBoolean is true only for "true" in any letter case, so a check of "1" resets to
        // unchecked here, unlike loadDataSrc.
        setChecked(Boolean.parseBoolean(check), true);
    }

    public void setChecked(Boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(Boolean checked, boolean fromData) {
        this.checked = checked;
        CheckBoxAttr attr = ((CheckBoxAttr) getAttr());

        if (checked) {
            setTextColor(attr.getFont_color_down());
            setBackground(attr.getBackground_image_down());
            put("checked", "1");
        } else {
            setTextColor(attr.getFont_color());
            setBackground(attr.getBackground_image());
            put("checked", "0");
        }

        if (!fromData) onChange();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
}
