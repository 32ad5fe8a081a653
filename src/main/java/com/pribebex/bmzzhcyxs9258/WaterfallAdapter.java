/*
 * Turns each element of the data/content array in a JSON object into an item view for a staggered
 * list, built from template tree nodes. A view is inflated only for an empty slot: the template at
 * position modulo the template count is built, and its img, text, richtext, subitem, checkbox and
 * radiobox descendants are cached in a ViewHolder. Every getView call then rebinds those cached
 * children to the JSON through MXUtils.parseClause. setListAttr must run before getCount, which
 * reads count_dividend from the ListAttr. Selection lives in one position-to-Boolean map shared by
 * item clicks, check boxes and radio boxes.
 */
package com.pribebex.bmzzhcyxs9258;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallAdapter extends MXAbsListAdapter {
	private static final String logTag = WaterfallAdapter.class.getSimpleName();
	
	
	class ViewHolder {
	    final WaterfallAdapter adapter;
	    /**
	     * Filled once when the view is inflated and reused for every later bind of that recycled
	     * view.
	     */
	    public List imageViews, textViews, richTextViews, subitemViews, checkBoxes, radioBoxes;
	    
	    ViewHolder(WaterfallAdapter adapter) { this.adapter = adapter; }
	}
	
	
	private JSONObject json;
	private MXView hostView;
	private List treeNodes;
	private ListAttr listAttr;
	
	// 1: single selection, 2: multiple selection
	int selectMode;
	/**
	 * Position to checked flag; getCount adds false for each missing position, and setListAttr
	 * pre-marks configured selections.
	 */
	Map checkedStates = new HashMap();

	
	public WaterfallAdapter(MXView hostView, List treeNodes) {
		this.hostView = hostView;
		this.treeNodes = treeNodes;
	}
	
	
	/**
	 * Binds only views outside any subitem or inside a visible one; a bare field such as title is
	 * wrapped as [field]title[/field] so parseClause resolves it against json.
	 */
	private void bindField(MXView mxView) {
		MXView parent = mxView.findParentByMXTag("subitem");
		if (parent == null || (parent != null && parent.getVisibility() == View.VISIBLE)) {
			MXTextView mxTextView = (MXTextView)mxView;
			String field = mxTextView.getAttr().getField();
			if (!TextUtils.isEmpty(field)) {
				if (!field.contains("[field]"))
					field = "[field]" + field + "[/field]";
				
				Log.d(logTag, mxTextView.getAttr().getMd5() + " " + field);
				mxTextView.setText(MXUtils.parseClause(mxTextView, json, field));
			}
		}
	}
	
	@Override
	public int getCount() {
		int count = getRealCount();
		// With count_dividend above 1, entries are grouped into rows: 10 entries and dividend 3
		// give ceil(10 / 3.0) = 4.
		if (listAttr.getCount_dividend() > 1)
			count = (int)Math.ceil((double)count / listAttr.getCount_dividend());
		
		for (int i = 0; i < count; i ++) {
			if (!checkedStates.containsKey(i))
				checkedStates.put(i, false);
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public Map getMapChecked() {
		return checkedStates;
	}
	
	public int getRealCount() {
		int count = 0;
		if (json != null) {
			Object contentObject = MXUtils.getObjectFromJson(json, "data/content");
			// Only a JSONArray at data/content counts; a missing node or any other type gives 0.
			if (!(contentObject == null || !(contentObject instanceof JSONArray)))
				count =  ((JSONArray)contentObject).size();	
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		MXView mxView;
		ViewHolder viewHolder = null;
		if (convertView == null) {		
			// Templates cycle by position: with 2 templates, positions 0, 2 and 4 use the first; a
			// recycled view keeps the template it was built with.
			TreeNode treeNode = (TreeNode)treeNodes.get(position % treeNodes.size());
			
			if (treeNode.getAttr().isRel())
				mxView = new MXRelativeView(hostView.getContext(), hostView);
			else
				mxView = new MXView(hostView.getContext(), hostView);
			
			int parentHeight = hostView.getHeight();
			int childHeight = treeNode.getAttr().getHeight();
			// Rows of this item height needed to cover the host, rounded up: a host 1000 high with
			// items 300 high gives 3, remainder 100, so 4.
			int childCount = parentHeight / childHeight;
			if (parentHeight % childHeight != 0) {
				childCount ++;
			}
			
			mxView.put("position", position);
			mxView.put("childCount", childCount);
			mxView.setTreeNode(treeNode);
			for (TreeNode childTreeNode : treeNode.getChildren())
				mxView.addView(childTreeNode);
			mxView.setLayoutParams(new PLA_AbsListView.LayoutParams(treeNode.getAttr().getWidth(), treeNode.getAttr().getHeight()));
			
			viewHolder = new ViewHolder(this);
			viewHolder.imageViews = mxView.findChildListByMXTag("img");
			viewHolder.textViews = mxView.findChildListByMXTag("text");
			viewHolder.richTextViews = mxView.findChildListByMXTag("richtext");
			viewHolder.subitemViews = mxView.findChildListByMXTag("subitem");
			viewHolder.checkBoxes = mxView.findChildListByMXTag("checkbox");
			viewHolder.radioBoxes = mxView.findChildListByMXTag("radiobox");
			mxView.setTag(viewHolder);
		} else {
			mxView = (MXView) convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind because a recycled view may now show another position; the click
		// and check listeners read it back from the view.
		mxView.put("position", position);
		mxView.setJson(json);
		
		if (selectMode == 1 || selectMode == 2) {
			mxView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MXView mxView = (MXView)v;
					int position = mxView.getInt("position");
					// An item with its own onclick runs that action instead of changing selection.
					if (TextUtils.isEmpty(mxView.getAttr().getOnclick())) {
						if (selectMode == 1) {
							// Single mode clears every flag and selects this position; multiple
							// mode toggles it.
							selectNone();
							checkedStates.put(position, true);
							notifyDataSetChanged();
						} else if (selectMode == 2) {
							boolean selected = checkedStates.get(position) != null ? (Boolean)checkedStates.get(position) : false;
							checkedStates.put(position, !selected);
							notifyDataSetChanged();
						}
					} else {
						mxView.performMXClick();
					}
				}

			});
		}
		
		for (Object checkBoxObject : viewHolder.checkBoxes) {
			final MXCheckBox checkBox = (MXCheckBox)checkBoxObject;
			boolean checked = checkedStates.get(position) != null ? (Boolean)checkedStates.get(position) : false;
			checkBox.setChecked(checked);
			// The listener takes the position from the enclosing item view rather than capturing
			// it, so it stays right after recycling.
			checkBox.setOnCheckedChangeListener(new MXCheckBox.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(MXCheckBox checkBox, boolean isChecked) {
					int position = ((MXView)checkBox.findParentByMXTag("item")).getInt("position");
					// Single mode clears the whole map and refreshes so other rows uncheck;
					// multiple mode only records the flag, with no refresh.
					if (selectMode == 1) {
						checkedStates.clear();
						checkedStates.put(position, isChecked);
						notifyDataSetChanged();
					} else if (selectMode == 2) {
						checkedStates.put(position, isChecked);
					}
				}
			});
		}
		
		for (Object radioBoxObject : viewHolder.radioBoxes) {
			final MXRadioBox radioBox = (MXRadioBox)radioBoxObject;
			boolean checked = checkedStates.get(position) != null ? (Boolean)checkedStates.get(position) : false;
			radioBox.setChecked(checked);
			radioBox.setOnCheckedChangeListener(new MXCheckBox.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(MXCheckBox radioBox, boolean isChecked) {
					int position = ((MXView)radioBox.findParentByMXTag("item")).getInt("position");
					if (selectMode == 1) {
						checkedStates.clear();
						checkedStates.put(position, isChecked);
						notifyDataSetChanged();
					} else if (selectMode == 2) {
						checkedStates.put(position, isChecked);
					}
				}
			});
		}
		
		if (json != null) {
			for (Object subitemViewObject : viewHolder.subitemViews) {
				MXView subitemView = (MXView)subitemViewObject;
				SubitemAttr subitemAttr = (SubitemAttr)subitemView.getAttr();
				String numFormula = subitemAttr.getNum_formula();
				if (!TextUtils.isEmpty(numFormula)) {
					// Subitem visibility is decided before any field binding, so hidden subitems
					// skip binding: a formula evaluating to 5 with 5 entries hides it, and 4 shows
					// it.
					numFormula = MXUtils.parseClause(subitemView, numFormula);
					int num = MXUtils.parseFormula(numFormula);
					if (num >= getRealCount())
						subitemView.hide();
					else
						subitemView.show();
				}
			}
			
			for (Object checkBoxObject : viewHolder.checkBoxes) {
				bindField((MXView)checkBoxObject);
			}
			
			for (Object radioBoxObject : viewHolder.radioBoxes) {
				bindField((MXView)radioBoxObject);
			}
			
			for (Object textViewObject : viewHolder.textViews) {
				bindField((MXView)textViewObject);
			}
			
			for (Object imageViewObject : viewHolder.imageViews) {
				MXView view = (MXView)imageViewObject;
				MXView parent = view.findParentByMXTag("subitem");
				if (parent == null || (parent != null && parent.getVisibility() == View.VISIBLE)) {
					MXImageView mxImageView = (MXImageView)view;
					String field = mxImageView.getAttr().getField();
					if (!TextUtils.isEmpty(field)) {
						if (!field.contains("[field]"))
							field = "[field]"+field+"[/field]";
						// The resolved field value is used as the image view's background.
						mxImageView.setBackground(MXUtils.parseClause(mxImageView, json, field));
					}
				}
			}
			
			for (Object richTextViewObject : viewHolder.richTextViews) {
				MXView view = (MXView)richTextViewObject;
				MXView parent = view.findParentByMXTag("subitem");
				if (parent == null || (parent != null && parent.getVisibility() == View.VISIBLE)) {
					MXRichText mxRichText = (MXRichText)view;
					String field = mxRichText.getAttr().getField();
					if (!TextUtils.isEmpty(field)) {
						if (!field.contains("[field]"))
							field = "[field]"+field+"[/field]";
						mxRichText.setText(MXUtils.parseClause(mxRichText, json, field));
					}
				}
			}
		}
		
		if (onGetViewListener != null)
			onGetViewListener.onGetView(position, mxView);

		return mxView;
	}


	/**
	 * Resets keys 0 to size - 1, which covers every position once getCount has filled the map.
	 */
	public void selectNone() {
		for (int i = 0; i < checkedStates.size(); i ++)
			checkedStates.put(i, false);
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public void setListAttr(ListAttr listAttr) {
		this.listAttr = listAttr;
		
		// Positions listed in selects start checked.
		selectMode = listAttr.getSelect_mode();
		int[] selects = listAttr.getSelects();
		if (selects != null) {
			for (int i = 0; i < selects.length; i ++)
				checkedStates.put(selects[i], true);
		}
	}

}
