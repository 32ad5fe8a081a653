/*
 * HTTP callback for MXScratchView's data request. On success it caches the response under the
 * client's absolute URL, runs the onload_success action and sets the text read from
 * data.content.result. On failure it only updates the loading state. Both paths close the loading
 * dialog, mark the data as loaded and show the view if the shade image is also ready.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;

class ScratchHttpHandler extends MXHttpHandler {
    final MXScratchView view;
    final MXHttpClient client;

    ScratchHttpHandler(MXScratchView scratchView, Context context, MXHttpClient httpClient) {
        super(context);
        view = scratchView;
        client = httpClient;
    }

    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        this.view.dismissLoadingDialog();
        view.dataLoaded = true;
        if (view.imageLoaded && view.dataLoaded)
            this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public int onSuccess(String content) {
        int ret = super.onSuccess(content);

        // A negative result from the base onSuccess skips parsing and caching, but the dialog is
        // still closed and the view may still be shown.
        if (ret >= 0) {
            // The absolute URL is read from the client that sent this request, which is why the
            // handler keeps it.
            String absUrl = client.getAbsoluteUrl();
            MXUtils.updateCache(absUrl, content);

            JSONObject json = JSON.parseObject(content);

            view.handleAction(view.getAttr().getOnload_success());

            // Expects a body shaped like {"data":{"content":{"result":...}}}.
            JSONObject data = json.getJSONObject("data");
            JSONObject contentJson = data.getJSONObject("content");
            String text = contentJson.getString("result");
            view.setText(text);
        }

        this.view.dismissLoadingDialog();
        view.dataLoaded = true;
        if (view.imageLoaded && view.dataLoaded)
            this.view.setVisibility(View.VISIBLE);

        return ret;
    }
}
