/*
 * Scratch card: a text view whose result text sits under a ScratchCardView shade. It stays
 * invisible until both parts arrive: setTreeNode starts loading the shade image, which
 * ShadeImageListener handles, and loadDataSrc sends the HTTP request described by the data source,
 * which ScratchHttpHandler handles and which sets the hidden text. Each callback sets imageLoaded
 * or dataLoaded and shows the view once both are true, so either may finish first.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.ScratchAttr;
import com.pribebex.library.widget.ScratchCardView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Set;

/**
 * 刮刮卡
 *
 *
 */

public class MXScratchView extends MXTextView {
    private static final String TAG = MXScratchView.class.getSimpleName();

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).build();

    ScratchCardView shadeView;

    /**
     * Set by ShadeImageListener and ScratchHttpHandler; both must be true before the view is made
     * visible.
     */
    boolean imageLoaded;
    boolean dataLoaded;

    public MXScratchView(Context context, MXView parent) {
        super(context, parent);
        shadeView = new ScratchCardView(context);
        addView(shadeView);
        // Hidden from the start so neither the bare shade nor the text shows before both loads
        // finish.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadDataSrc() {

        // Only a data source accepted by MXUtils.isHttpJson sends a request; the JSON it yields
        // holds url, method and an optional params object.
        if (getDataSrc() != null && MXUtils.isHttpJson(getDataSrc())) {
            showLoadingDialog();

            JSONObject json = JSON.parseObject(MXUtils.getHttpJson(getDataSrc()));
            String url = json.getString("url");
            String method = json.getString("method");

            JSONObject params = json.getJSONObject("params");

            RequestParams requestParams = new RequestParams();
            // Each param value is read as a string, so {"id": 5} is sent as id=5.
            if (params != null) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.getString(key);
                    requestParams.put(key, value);
                }
            }

            final MXHttpClient httpClient = new MXHttpClient();
            final ScratchHttpHandler httpHandler = new ScratchHttpHandler(this, getContext(), httpClient);
            // Only the exact lower-case "get" sends a GET; anything else, including "GET" or a
            // missing method, is sent as POST.
            if ("get".equals(method)) {
                httpClient.get(MXUtils.getHttpUrl(url), requestParams, httpHandler);
            } else {
                httpClient.post(MXUtils.getHttpUrl(url), requestParams, httpHandler);
            }
        }
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        super.setTreeNode(treeNode);

        ScratchAttr attr = (ScratchAttr) getAttr();
        // The shade is sized from the attribute's width and height before its bitmap arrives.
        this.shadeView.setSize(attr.getWidth(), attr.getHeight());

        ImageLoader.getInstance().loadImage(
                MXUtils.getHttpUrl(attr.getShade_image()),
                displayOptions, new ShadeImageListener(this));
    }
}
