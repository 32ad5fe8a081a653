package com.pribebex.bmzzhcyxs9258;

import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;

/**
 * Handles a radio box change with the same single and multi rules as the checkbox handler, but no
 * listener is told.
 */
class ListAdapter$3 implements MXCheckBox.OnCheckedChangeListener {
    final ListAdapter adapter;

    ListAdapter$3(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(MXCheckBox check, boolean checked) {
        int position = check.findParentByMXTag("item").getInt("position");
        if (this.adapter.selectMode == 1) {
            this.adapter.listView.getMapChecked().clear();
            this.adapter.listView.getMapChecked().put(position, checked);
            this.adapter.notifyDataSetChanged();
        } else if (this.adapter.selectMode == 2) {
            this.adapter.listView.getMapChecked().put(position, checked);
        }
    }
}
