/*
 * Adapts a JSON document to a list of template rows. getCount reads the length of an array at a
 * configurable path, and getView builds or reuses a row from one of the tree-node templates, then
 * fills its text, image, rich-text and nested-list children from clauses evaluated against the
 * JSON. Selection state lives in the list view's checked map, keyed by row position. setListAttr
 * seeds that map, getCount pads it with false entries, and the click and checkbox listeners update
 * it. getOptString reads the map back to collect the "opt" values of checked rows. Data binding in
 * getView is skipped while json is null, so setJson must come first.
 */
package com.pribebex.bmzzhcyxs9258;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXAbsListView;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;
import com.pribebex.bmzzhcyxs9258.widget.MXImageView;
import com.pribebex.bmzzhcyxs9258.widget.MXRadioBox;
import com.pribebex.bmzzhcyxs9258.widget.MXRelativeView;
import com.pribebex.bmzzhcyxs9258.widget.MXRichText;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.ListAttr;
import com.pribebex.library.attr.SubitemAttr;

import java.util.List;
import java.util.Set;

public class ListAdapter extends MXAbsListAdapter {
    private final static String TAG = ListAdapter.class.getSimpleName();

    /**
     * Owning list view; it supplies the checked map, the list height, the subitem count and the
     * outward listeners.
     */
    MXAbsListView listView;
    /**
     * Row templates, picked in turn by position.
     */
    private List treeNodes;
    /**
     * Data for all rows; while null, getRealCount returns 0 and getView binds no data.
     */
    private JSONObject json;
    private ListAttr listAttr;
    /**
     * Copied from the list attribute: in mode 1 a click leaves only one row checked, and in mode 2
     * each click flips one row independently.
     */
    int selectMode;

    public ListAdapter(MXAbsListView listView, List treeNodes) {
        super();
        this.listView = listView;
        this.treeNodes = treeNodes;
    }

    /**
     * Marks every index in the attribute's selects array as checked. Entries for other indexes are
     * left as they are, and getCount only adds false where no entry exists, so these seeded values
     * survive later counts.
     */
    public void setListAttr(ListAttr listAttr) {
        this.listAttr = listAttr;
        selectMode = listAttr.getSelect_mode();
        int[] selects = listAttr.getSelects();
        if(selects != null) {
            for (int i = 0; i < selects.length; i++) {
                listView.getMapChecked().put(selects[i], true);
            }
        }
    }

    /**
     * Writes false for keys 0 through size minus 1, which are the row indexes getCount filled from
     * 0 upward.
     */
    public void selectNone() {
        for(int i = 0; i < listView.getMapChecked().size(); i++) {
            listView.getMapChecked().put(i, false);
        }
    }

    /**
     * Counts data records, not rows. The array is looked up at the count path, or at
     * "data/content" when none is set; a missing value or a non-array gives 0.
     */
    public int getRealCount() {
        int count = 0;
        if(json != null) {
            String countPath = listView.getAttr().getCount_path();
            if(TextUtils.isEmpty(countPath)) {
                countPath = "data/content";
            }
            Object o = MXUtils.getObjectFromJson(json, countPath);
            if(o != null && o instanceof JSONArray) {
                count = ((JSONArray)o).size();
            }
        }
        return count;
    }
    /**
     * With n subitems per row, each row shows n records, so rows equal ceil(records / n): 7
     * records with 3 subitems give ceil(2.33) = 3 rows. Each row index without an entry in the
     * checked map gets false, so later lookups find a value.
     */
    @Override
    public int getCount() {
        int count = getRealCount();
        if(listView.getSubItemCount() > 0)
            count = (int)Math.ceil(count / (double)listView.getSubItemCount());
        for(int i = 0; i < count; i++) {
            if(!listView.getMapChecked().containsKey(i)) {
                listView.getMapChecked().put(i, false);
            }
        }
        return count;
    }

    /**
     * Rows carry no item object or id; callers identify them only by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Skips a view inside a hidden subitem, so slots that getView hid are not bound. A clause
     * without the [field] marker is wrapped, so "name" becomes "[field]name[/field]" before it is
     * evaluated against json. The cast requires every view passed in, including the checkboxes and
     * radio boxes, to be an MXTextView.
     */
    private void bindFieldText(MXView view) {
        MXView parent = view.findParentByMXTag("subitem");
        if(parent != null) {
            if (parent != null && parent.getVisibility() != View.VISIBLE)
                return;
        }

        MXTextView subitem = (MXTextView)view;
        String clause = subitem.getAttr().getField();
        if(!TextUtils.isEmpty(clause)) {
            if(!clause.contains("[field]"))
                clause = "[field]" + clause + "[/field]";
            Log.d(TAG, subitem.getAttr().getMd5() + " " + clause);
            String text = MXUtils.parseClause(subitem, json, clause);
            subitem.setText(text);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Templates repeat in turn. With 2 tree nodes, rows 0, 2 and 4 use the first and rows
        // 1, 3 and 5 use the second. A recycled row of another template is built anew.
        TreeNode treeNode = (TreeNode)treeNodes.get(position % treeNodes.size());
        // The attr check compares object references, so a recycled view is reused only when it was
        // built from this exact template.
        if(convertView == null || ((MXView)convertView).getAttr() != treeNode.getAttr()) {
            MXView mxView;
            if(treeNode.getAttr().isRel()) {
                mxView = new MXRelativeView(listView.getContext(), listView);
            } else {
                mxView = new MXView(listView.getContext(), listView);
            }
            // Rows that fit in the list height, rounded up: a 1000 px list with 300 px items gives
            // 3 with remainder 100, so 4; this is stored on the row as "childCount".
            int listHeight = listView.getHeight();
            int itemHeight = treeNode.getAttr().getHeight();
            int pageItemCount = (listHeight / itemHeight);
            if(listHeight % itemHeight != 0)
                pageItemCount++;

            mxView.put("position", position);
            mxView.put("childCount", pageItemCount);
            mxView.setTreeNode(treeNode);
            for(TreeNode childTreeNode : treeNode.getChildren()) {
                mxView.addView(childTreeNode);
            }
            mxView.setLayoutParams(new AbsListView.LayoutParams(treeNode.getAttr().getWidth(), treeNode.getAttr().getHeight()));
            convertView = mxView;
            // The holder caches each child list by tag, so a recycled row skips the tree search.
            holder = new ViewHolder(this);

            holder.images = mxView.findChildListByMXTag("img");
            holder.texts = mxView.findChildListByMXTag("text");
            holder.richTexts = mxView.findChildListByMXTag("richtext");
            holder.subitems = mxView.findChildListByMXTag("subitem");
            holder.checkBoxes = mxView.findChildListByMXTag("checkbox");
            holder.radioBoxes = mxView.findChildListByMXTag("radiobox");
            holder.listViews = mxView.findChildListByMXTag("list");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        MXView mxView = (MXView)convertView;
        // Set again on every bind, because a recycled view still holds the position of its
        // previous row, and the listeners read this value back.
        mxView.put("position", position);
        mxView.setJson(json);

        // Only the selecting modes get a row click handler; a new listener is attached on every
        // bind.
        if(selectMode == 1 || selectMode == 2) {
            mxView.setOnClickListener(new RowClickListener(this));
        }

        // A missing map entry counts as unchecked.
        for(MXView view : (List<MXView>) holder.checkBoxes) {
            MXCheckBox checkBox = (MXCheckBox)view;
            checkBox.setChecked(listView.getMapChecked().get(position) != null ? ((Boolean) listView.getMapChecked().get(position)).booleanValue() : false);
            checkBox.setOnCheckedChangeListener(new CheckBoxChangeListener(this));
        }

        for(MXView view : (List<MXView>) holder.radioBoxes) {
            MXRadioBox radioBox = (MXRadioBox)view;
            radioBox.setChecked(listView.getMapChecked().get(position) != null ? ((Boolean) listView.getMapChecked().get(position)).booleanValue() : false);
            radioBox.setOnCheckedChangeListener(new RadioBoxChangeListener(this));
        }

        // Every data-binding step below sits inside this null check.
        if(json != null) {
        // subitem不渲染视图的自适应
        for (MXView view : (List<MXView>) holder.subitems) {
            // The subitem is hidden when its formula's result is at or past the record count: with
            // 7 records a result of 7 hides it, while 6 shows it.
            SubitemAttr attr = (SubitemAttr) view.getAttr();
            String numClause = attr.getNum_formula();
            if (!TextUtils.isEmpty(numClause)) {
                String num = MXUtils.parseClause(view, numClause);
                if (MXUtils.parseFormula(num) >= getRealCount())
                    view.hide();
                else
                    view.show();
            }
        }

        // Labels are bound after subitem visibility is settled, because bindFieldText skips views
        // inside hidden subitems.
        for(MXView view : (List<MXView>) holder.checkBoxes) {
            bindFieldText(view);
        }

        for(MXView view : (List<MXView>) holder.radioBoxes) {
            bindFieldText(view);
        }

        for (MXView view : (List<MXView>) holder.texts) {
            bindFieldText(view);
        }

        // Same skip and wrapping rules as bindFieldText; the evaluated clause is passed to
        // setBackground.
        for(MXView view : (List<MXView>) holder.images) {
            MXView parent = view.findParentByMXTag("subitem");
            if(parent == null || parent != null && parent.getVisibility() == View.VISIBLE) {
                MXImageView imageView = (MXImageView) view;
                String clause = imageView.getAttr().getField();
                if (!TextUtils.isEmpty(clause)) {
                    if (!clause.contains("[field]"))
                        clause = "[field]" + clause + "[/field]";
                    imageView.setBackground(MXUtils.parseClause(imageView, json, clause));
                }
            }
        }

        for(MXView view : (List<MXView>) holder.richTexts) {
            MXView parent = view.findParentByMXTag("subitem");
            if(parent == null || parent != null && parent.getVisibility() == View.VISIBLE) {
                MXRichText richText = (MXRichText) view;
                String clause = richText.getAttr().getField();
                if (!TextUtils.isEmpty(clause)) {
                    if (!clause.contains("[field]"))
                        clause = "[field]" + clause + "[/field]";
                    richText.setText(MXUtils.parseClause(richText, json, clause));
                }
            }
        }

        // The local listView shadows the field. The evaluated clause is wrapped in [json]…[/json]
        // and loaded as the nested list's data source.
        for(MXView view : (List<MXView>) holder.listViews) {
            MXView parent = view.findParentByMXTag("subitem");
            if(parent == null || parent != null && parent.getVisibility() == View.VISIBLE) {
                MXAbsListView listView = (MXAbsListView) view;
                String clause = listView.getAttr().getField();
                if (!TextUtils.isEmpty(clause)) {
                    if (!clause.contains("[field]"))
                        clause = "[field]" + clause + "[/field]";
                    String jsonString = MXUtils.parseClause(listView, json, clause);
                    listView.loadDataSrc("[json]" + jsonString + "[/json]");
                }
            }
        }
        }

        // Runs after all binding, so the callback sees the filled row.
        if(onGetViewListener != null) {
            onGetViewListener.onGetView(position, mxView);
        }
        return convertView;
    }

    /**
     * Takes its mode from the list view rather than the adapter's field, and always reads
     * data/content whatever count path is set. Checked keys serve directly as content indexes:
     * rows 0 and 2 with opts a and c give 'a','c', in the key set's iteration order.
     */
    public String getOptString() {
        StringBuffer opt = new StringBuffer();
        if(listView.getSelectMode() == 1 || listView.getSelectMode() == 2) {
            JSONObject data = json.getJSONObject("data");
            JSONArray content = data.getJSONArray("content");
            for(Integer i : (Set<Integer>) listView.getMapChecked().keySet()) {
                Boolean checked = (Boolean) listView.getMapChecked().get(i);
                if(checked != null && checked) {
                    if(opt.length() > 0) {
                        opt.append(",");
                    }
                    opt.append("'" + content.getJSONObject(i).getString("opt") + "'");
                }
            }
        }
        return opt.toString();
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * When the row has no onclick attribute, it updates the checked map and redraws. When it has
     * one, it runs performMXClick and leaves the map unchanged. In both cases the list's item
     * click listener receives the position.
     */
    private static class RowClickListener implements View.OnClickListener {
        final ListAdapter adapter;

        RowClickListener(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            MXView mxView = (MXView)view;
            int position = mxView.getInt("position");
            if (TextUtils.isEmpty(mxView.getAttr().getOnclick())) {
                if (this.adapter.selectMode == 1) {
                    // Mode 1 writes false over the others and then checks the clicked row, so a
                    // repeat click keeps that row checked.
                    this.adapter.selectNone();
                    this.adapter.listView.getMapChecked().put(position, true);
                    this.adapter.notifyDataSetChanged();
                } else if (this.adapter.selectMode == 2) {
                    boolean checked;
                    // In mode 2 a missing entry counts as unchecked, so the first click checks the
                    // row.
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

    /**
     * Finds the row position through the nearest "item" parent. In mode 1 the whole map is cleared
     * before storing, so unchecking leaves no row checked, and the redraw updates the other rows'
     * boxes. In mode 2 the state is stored without a redraw. Either way, the list's checked
     * listener is told afterwards.
     */
    private static class CheckBoxChangeListener implements MXCheckBox.OnCheckedChangeListener {
        final ListAdapter adapter;

        CheckBoxChangeListener(ListAdapter adapter) {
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

    /**
     * Updates the map the same way as CheckBoxChangeListener but tells no outside listener.
     */
    private static class RadioBoxChangeListener implements MXCheckBox.OnCheckedChangeListener {
        final ListAdapter adapter;

        RadioBoxChangeListener(ListAdapter adapter) {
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

    /**
     * Child views of one row grouped by tag, found once when the row is built and kept as that
     * view's tag.
     */
    private static class ViewHolder {
        public List checkBoxes;
        public List images;
        public List listViews;
        public List radioBoxes;
        public List richTexts;
        public List subitems;
        public List texts;

        final ListAdapter adapter;

        ViewHolder(ListAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
