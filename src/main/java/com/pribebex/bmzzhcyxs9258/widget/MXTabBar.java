/*
 * Tab bar that numbers its tab buttons as they are added. When one is chosen, it resets the others
 * and tells the enclosing tab container to show the matching page. setChecked selects a button by
 * MX id as if the user had picked it.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * 选项卡切换栏
 *
 *
 */
public class MXTabBar extends MXView {

    /**
     * Next index to hand out; it grows only for the three tab-button types, so a label between two
     * buttons leaves them at 0 and 1.
     */
    private int tabIndex;

    public MXTabBar(Context context, MXView parent) {
        super(context, parent);
    }

    @Override
    public void addView(MXView view) {
        super.addView(view);

        if (view instanceof MXFWButton) {
            ((MXFWButton) view).setIndex(tabIndex++);
        }
        else if (view instanceof MXFWTabButton) {
            ((MXFWTabButton)view).setIndex(tabIndex++);
        }
        else if (view instanceof MXTabButton) {
            ((MXTabButton)view).setIndex(tabIndex++);
        }

    }

    public void onTabChanged(MXTabButton tabButton) {
        int currentIndex = tabButton.getIndex();

        List tabButtons = findChildListByMXTag("tabbutton");
        for(Iterator iterator = tabButtons.iterator(); iterator.hasNext();) {
            MXView button = (MXView) iterator.next();
            if(button.getId() != tabButton.getId()) {
                ((MXTabButton) button).popup();
            }
        }

        // The index goes to MXTab.setCurrentItem, which shifts it by one into the tab's node
        // children.
        MXTab tab = (MXTab)findParentByMXTag("tab");
        if(tab != null) {
            tab.setCurrentItem(currentIndex);
        }
    }

    public void setChecked(String id) {
        List tabButtons = findChildListByMXTag("tabbutton");
        // Every button with a matching MX id is checked and triggers a tab change; an id that
        // matches nothing changes nothing, and id must not be null.
        for (int i =0; i < tabButtons.size(); i++) {
            MXTabButton tabButton = (MXTabButton) tabButtons.get(i);
            if (id.equals(tabButton.getMXId())) {
                tabButton.checked();
                onTabChanged(tabButton);
            }
        }
    }

}
