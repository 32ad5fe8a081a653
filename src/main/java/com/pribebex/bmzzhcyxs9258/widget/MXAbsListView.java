/*
 * Base for list-style widgets built from a tree node. The node's children tagged item, item_header
 * and item_footer become row templates, and createItem turns a template into a view by adding each
 * of its children. Row data is a JSON array read from jsonData under data/content, and a field
 * attribute can redirect loading through loadDataSrc. Checked rows live in mapChecked, keyed by
 * position and seeded from the list attribute's selects; subclasses supply the adapter and
 * refresh. Taps on the list are forwarded to a separate touch view when that view has an onclick.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXAbsListAdapter;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.BaseAttr;
import com.pribebex.library.attr.ListAttr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MXAbsListView extends MXView {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(int index, boolean checked);
    }

    public interface LoadListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    private MXView touchView;
    /**
     * Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private float downX, downY;

    protected JSONObject jsonData;

    protected LoadListener loadListener;

    protected int countDividend;
    protected int selectMode;

    protected List items = new ArrayList();
    protected TreeNode headerNode;
    protected TreeNode footerNode;

    /**
     * Maps a row position to a Boolean checked flag, starting with the positions listed in the
     * list attribute's selects.
     */
    protected Map mapChecked = new HashMap();

    protected OnCheckedChangedListener checkedChangedListener;
    protected OnItemClickListener itemClickListener;

    public MXAbsListView(Context context, MXView parent) {
        super(context, parent);
    }

    public MXView createItem(TreeNode treeNode) {
        if (treeNode == null) return null;
        MXView listItem = new MXView(getContext(), this);
        listItem.setTreeNode(treeNode);

        List children = treeNode.getChildren();
        if (children != null) {
            for (TreeNode child : (List<TreeNode>) children) {
                listItem.addView(child);
            }
        }

        // The row sits inside an AbsListView, so it takes AbsListView.LayoutParams; width and
        // height come straight from the template's attributes.
        listItem.setLayoutParams(new AbsListView.LayoutParams(treeNode.getAttr().getWidth(), treeNode.getAttr().getHeight()));

        return listItem;
    }

    public abstract MXAbsListAdapter getAdapter();

    @Override
    public JSONArray getData() {
        // A missing path gives an empty array, so callers can size the list without a null check.
        JSONArray source = (JSONArray) MXUtils.getObjectFromJson(jsonData, "data/content/");
        return source == null ? new JSONArray() : source;
    }

    public JSONObject getData(int position) {
        return getData().getJSONObject(position);
    }

    public LoadListener getLoadListener() {
        return loadListener;
    }

    public Map getMapChecked() {
        return mapChecked;
    }

    public OnCheckedChangedListener getOnCheckedChangedListener() {
        return checkedChangedListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public int getSubItemCount() {
        // A dividend of 0 or less counts as 1, so 0 gives 1 and 3 gives 3.
        return countDividend > 0 ? countDividend : 1;
    }

    @Override
    public void invalidateField() {
        if (!TextUtils.isEmpty(getAttr().getField())) {
            // The field clause is resolved against this view's JSON, and a non-empty result is
            // wrapped in json tags and loaded as a data source.
            String path = MXUtils.parseClause(this, getJson(), getAttr().getField());
            if (!TextUtils.isEmpty(path))
                loadDataSrc("[json]" + path + "[/json]");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchView != null) {
            BaseAttr attr = touchView.getAttr();
            if (attr != null && !TextUtils.isEmpty(attr.getOnclick())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Both axes must move less than 20 pixels: down at (100,100) and up at
                    // (115,88) is a tap, while up at (125,100) is not.
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // a short tap on the list is forwarded as a click on the touch view
                    if (Math.abs(moveX - downX) < 20 && Math.abs(moveY - downY) < 20) {
                        touchView.performMXClick();
                    }
                }
            }
        }
        // The event always goes on to the superclass, so forwarding a tap does not stop normal
        // list handling.
        return super.onTouchEvent(event);
    }

    public abstract void refresh();

    public void refreshByColor(String color) {
        if (jsonData == null) return;
        String countPath = getAttr().getCount_path();
        if (TextUtils.isEmpty(countPath)) {
            countPath = "data/content";
        }
        JSONArray dataLst = (JSONArray) MXUtils.getObjectFromJson(jsonData, countPath);
        // No array at the path selects nothing.
        for (int i = 0; dataLst != null && i < dataLst.size(); i++) {
            JSONObject object = dataLst.getJSONObject(i);
            // The first row whose color_name equals color wins, and rows without color_name never
            // match; a null color throws here because equals is called on it.
            if (color.equals(object.getString("color_name"))) {
                setCurrentItem(i);
                break;
            }
        }
    }

    public void selectAll() {
        // Acts only when selectMode is 2. This method and selectNone touch keys 0 to size minus 1
        // of mapChecked, so a map holding keys 2 and 5 gains keys 0 and 1 and leaves 5 unchanged.
        if (selectMode != 2) return;
        for (int i = 0; i < mapChecked.size(); i++) {
            mapChecked.put(i, true);
        }
    }

    public void selectNone() {
        for (int i = 0; i < mapChecked.size(); i++) {
            mapChecked.put(i, false);
        }
    }

    public void setCurrentItem(int i) {

    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.checkedChangedListener = onCheckedChangedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void setTouchView(MXView view) {
        this.touchView = view;
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        List children = treeNode.getChildren();
        // Children must be non-null and an ArrayList here. Tags are matched in turn, so a repeated
        // item_header or item_footer keeps the last one, while items keep document order and
        // accumulate across calls.
        for (TreeNode child : (ArrayList<TreeNode>) children) {
            if ("item".equals(child.getAttr().getTag())) {
                items.add(child);
            } else if ("item_footer".equals(child.getAttr().getTag())) {
                footerNode = child;
            } else if ("item_header".equals(child.getAttr().getTag())) {
                headerNode = child;
            }
        }
        BaseAttr attr = treeNode.getAttr();
        // Count dividend, select mode and preselected positions are read only when the attribute
        // is a ListAttr; otherwise the current values stay.
        if (attr != null && attr instanceof ListAttr) {
            ListAttr listAttr = (ListAttr) treeNode.getAttr();
            countDividend = listAttr.getCount_dividend();
            selectMode = listAttr.getSelect_mode();
            int[] selects = listAttr.getSelects();
            if (selects != null) {
                for (int i = 0; i < selects.length; i++) {
                    mapChecked.put(selects[i], true);
                }
            }
        }
        super.setTreeNode(treeNode);
    }
}
