/*
 * Sort button that cycles its own sort direction on click and asks the enclosing sort bar to apply
 * it. A direction is entered only when the attribute has a background image for it, so the
 * configured images also decide which directions exist. The state is reset by popup and read
 * through getSortBy, which the sort bar uses as the order clause.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.SortButtonAttr;

/**
 * 排序按钮
 *
 *
 */
public class MXSortButton extends MXTextView {

    /** 正常状态 */
    private static final int STATE_NORMAL = 0;
    /** 向上排序 */
    private static final int STATE_ASC = 1;
    /** 向下排序 */
    private static final int STATE_DESC = 2;

    /**
     * Holds one of the STATE_ constants; it starts at STATE_NORMAL and returns there through
     * popup.
     */
    private int sortState;

    public MXSortButton(Context context, MXView parent) {
        super(context, parent);
        setOnClickListener(this);
    }

    public String getSortBy() {
        SortButtonAttr sortButtonAttr = (SortButtonAttr) getAttr();

        String sortBy = sortButtonAttr.getName();

        // An empty name is returned unchanged, and in the normal state the bare name is returned.
        // Example: name "price" in STATE_DESC gives "price desc ", with spaces on both sides.
        if (!TextUtils.isEmpty(sortBy)) {
            if (sortState == STATE_ASC) {
                sortBy += " asc ";
            } else if (sortState == STATE_DESC) {
                sortBy += " desc ";
            }
        }

        return sortBy;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        SortButtonAttr sortButtonAttr = (SortButtonAttr) getAttr();

        // From normal, ascending is preferred, and with only a descending image the state goes
        // straight to descending. After that it flips only when the other image exists, so a
        // button with just an asc image stays ascending on every click.
        if (sortState == STATE_NORMAL) {
            if (!TextUtils.isEmpty(sortButtonAttr.getBackground_image_asc())) {
                sortState = STATE_ASC;
            } else if (!TextUtils.isEmpty(sortButtonAttr
                    .getBackground_image_desc())) {
                sortState = STATE_DESC;
            }
        } else if (sortState == STATE_ASC) {
            if (!TextUtils.isEmpty(sortButtonAttr.getBackground_image_desc())) {
                sortState = STATE_DESC;
            }
        } else if (sortState == STATE_DESC) {
            if (!TextUtils.isEmpty(sortButtonAttr.getBackground_image_asc())) {
                sortState = STATE_ASC;
            }
        }
        // If neither direction image is set, the state stays normal and the background is left as
        // it is.
        if (sortState == STATE_ASC) {
            setBackground(sortButtonAttr.getBackground_image_asc());
        } else if (sortState == STATE_DESC) {
            setBackground(sortButtonAttr.getBackground_image_desc());
        }

        // Looks up the nearest ancestor tagged "sortbar"; without one the state still changes but
        // no list is reloaded.
        MXView sortBar = findParentByMXTag("sortbar");
        if (sortBar != null) {
            ((MXSortBar) sortBar).applySort(this);
        }
    }

    /**
     * Called by the sort bar on every button that was not clicked.
     */
    public void popup() {
        SortButtonAttr sortButtonAttr = (SortButtonAttr) getAttr();

        sortState = STATE_NORMAL;
        setBackground(sortButtonAttr.getBackground_image_normal());
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        super.setTreeNode(treeNode);

        SortButtonAttr sortButtonAttr = (SortButtonAttr) getAttr();

        setBackground(sortButtonAttr.getBackground_image_normal());
    }
}
