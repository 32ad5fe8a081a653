package com.pribebex.bmzzhcyxs9258;

import android.text.TextUtils;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.widget.MXView;

/**
 * Handles a row tap. With no onclick action, mode 1 checks only the tapped row and mode 2 toggles
 * it. With an action, that action runs instead. The item click listener is told in every case.
 */
class ListAdapter$1 implements View.OnClickListener {
    final ListAdapter adapter;

    ListAdapter$1(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        MXView mxView = (MXView)view;
        int position = mxView.getInt("position");
        if (TextUtils.isEmpty(mxView.getAttr().getOnclick())) {
            if (this.adapter.selectMode == 1) {
                this.adapter.selectNone();
                this.adapter.listView.getMapChecked().put(position, true);
                this.adapter.notifyDataSetChanged();
            } else if (this.adapter.selectMode == 2) {
                boolean checked;
                // A missing entry counts as unchecked, so the first tap checks the row.
                if (this.adapter.listView.getMapChecked().get(position) != null) {
                    checked = ((Boolean)this.adapter.listView.getMapChecked().get(position)).booleanValue();
                } else {
                    checked = false;
                }
                this.adapter.listView.getMapChecked().put(position, Boolean.valueOf(!checked));
                this.adapter.notifyDataSetChanged();
            }
        } else {
            mxView.performMXClick();
        }
        if (this.adapter.listView.getOnItemClickListener() != null) {
            this.adapter.listView.getOnItemClickListener().onItemClick(position);
        }
    }
}
