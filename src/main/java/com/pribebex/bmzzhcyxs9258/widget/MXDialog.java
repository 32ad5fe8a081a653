/*
 * Dialog that registers itself as the activity's single current dialog while shown and clears that
 * slot on dismiss. Either show method returns early without showing while the current dialog is
 * still showing. Showing with a JSON object also builds the content: its params become the input,
 * and its page names a cached page whose layout children are added to a fresh view.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.Global;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.library.TreeNode;
import com.pribebex.library.entity.PageEntity;
import com.pribebex.library.widget.BaseDialog;

import java.util.ArrayList;

public class MXDialog extends BaseDialog {

    private MXActivity activity;
    private MXView contentView;
    private JSONObject input;

    public MXDialog(Context context) {
        super(context);
        // The context must be an MXActivity, or this cast fails.
        activity = (MXActivity) context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity.setMXDialog(null);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    public JSONObject getInput() {
        return input;
    }

    @Override
    public BaseDialog show() {
        if (activity.getMXDialog() != null && activity.getMXDialog().isShowing()) return null;
        activity.setMXDialog(this);
        return super.show();
    }

    public void show(JSONObject dialogContent) {
        if (activity.getMXDialog() != null && activity.getMXDialog().isShowing()) return;
        activity.setMXDialog(this);
        if (dialogContent != null) {
            input = dialogContent.getJSONObject("params");
            String page = dialogContent.getString("page");
            contentView = new MXView(activity, null);
            // The page must already be in Global.tempCache; a missing entry gives null and fails
            // at getLayout.
            PageEntity entity = (PageEntity) Global.tempCache.get(page);
            for (TreeNode child : (ArrayList<TreeNode>) entity.getLayout().getChildren()) {
                contentView.addView(child);
            }
            setContentView(contentView);
        }
        super.show();
    }
}
