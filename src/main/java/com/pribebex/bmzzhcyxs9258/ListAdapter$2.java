package com.pribebex.bmzzhcyxs9258;

import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;

/**
 * Handles a checkbox change. In mode 1, clearing the whole map first keeps a single row checked,
 * and the redraw unchecks the others. Mode 2 stores the state without a redraw.
 */
class ListAdapter$2 implements MXCheckBox.OnCheckedChangeListener {
    final ListAdapter adapter;

    ListAdapter$2(ListAdapter adapter) {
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
        if (this.adapter.listView.getOnCheckedChangedListener() != null) {
            this.adapter.listView.getOnCheckedChangedListener().onCheckedChanged(position, checked);
        }
    }
}
