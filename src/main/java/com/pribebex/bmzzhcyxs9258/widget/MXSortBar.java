/*
 * Sort bar that coordinates its sort buttons: when one is clicked, applySort resets every other
 * child tagged "sortbutton" and reloads the list named by the bind attribute with the new order.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pribebex.library.attr.SortBarAttr;

import java.util.Iterator;
import java.util.List;

/**
 * 排序栏控件
 *
 *
 */
public class MXSortBar extends MXView {

    public MXSortBar(Context context, MXView parent) {
        super(context, parent);
    }

    protected void applySort(MXSortButton sortButton) {
        List sortButtons = findChildListByMXTag("sortbutton");
        for (Iterator iterator = sortButtons.iterator(); iterator.hasNext(); ) {
            MXView button = (MXView) iterator.next();
            // Buttons are matched by Android view id; every other button goes back to its normal
            // state, so only one sort is active at a time.
            if (button.getId() != sortButton.getId()) {
                ((MXSortButton) button).popup();
            }
        }

        SortBarAttr sortBarAttr = (SortBarAttr) getAttr();
        String bind = sortBarAttr.getBind();
        if (!TextUtils.isEmpty(bind)) {
            MXView view = findViewByMXId(bind);
            // The bound view must be an MXAbsListView; the order clause, e.g. "price desc ", is
            // stored and page is set to "1" so results restart from the first page before refresh.
            if (view instanceof MXAbsListView) {
                MXAbsListView listView = (MXAbsListView) view;
                Log.d("TEST", sortButton.getSortBy());
                listView.put("order", sortButton.getSortBy());
                listView.put("page", "1");
                listView.refresh();
            }
        }
    }

}
