/*
 * Hosts a ScrollContainerView and routes child additions and child lookups to an inner content
 * view that setTreeNode creates, with this view as its MX parent. setTreeNode has to run before
 * addView, getMapChild or the find methods, because content is null until then.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribebex.library.TreeNode;
import com.pribebex.library.widget.ScrollContainerView;

import java.util.List;
import java.util.Map;

public class MXHVScrollView extends MXView {
    private ScrollContainerView scrollContainer;
    private MXView content;

    public MXHVScrollView(Context context, MXView mxParent) {
        super(context, mxParent);
        scrollContainer = new ScrollContainerView(context);
        addView(scrollContainer);
    }

    @Override
    public void addView(TreeNode node) {
        content.addView(node, this);
    }

    @Override
    public void addView(MXView view) {
        content.addView(view);
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        super.setTreeNode(treeNode);
        // The node's rel attribute decides whether content is a relative-layout view or a plain
        // one.
        if (getAttr().isRel()) {
            content = new MXRelativeView(getContext(), this);
        } else {
            content = new MXView(getContext(), this);
        }
        // Content fills the scroll container in both directions.
        content.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollContainer.addView(content);
    }

    @Override
    public Map getMapChild() {
        return content.getMapChild();
    }

    @Override
    public MXView findChildByMXId(String mxId) {
        return content.findChildByMXId(mxId);
    }

    @Override
    public List findChildListByMXTag(String tag) {
        return content.findChildListByMXTag(tag);
    }
}
