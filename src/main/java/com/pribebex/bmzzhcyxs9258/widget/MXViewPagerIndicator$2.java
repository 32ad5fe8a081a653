package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;

/**
 * Builds the slider pages from the HTTP response, or from the cached copy when the request fails.
 */
class MXViewPagerIndicator$2 extends MXHttpHandler {
    final MXViewPagerIndicator indicator;
    final MXHttpClient client;

    MXViewPagerIndicator$2(MXViewPagerIndicator indicator, Context context, MXHttpClient client) {
        super(context);
        this.indicator = indicator;
        this.client = client;
    }

    // Falls back to the cached response for this URL.
    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        // The cache is keyed by the absolute URL, the same key onSuccess writes through
        // updateCache.
        String value = MXDBHelper.getString("mx_cache", "key", this.client.getAbsoluteUrl(), "value");
        if(!TextUtils.isEmpty(value)) {
            this.indicator.jsonData = JSON.parseObject(value);
            this.indicator.showDataPages();
        }

    }

    @Override
    public int onSuccess(String content) {
        // Only a non-negative status from the base handler counts as success. Otherwise no pages
        // are built and the cache is left unchanged.
        int status = super.onSuccess(content);
        if(status >= 0) {
            this.indicator.jsonData = JSON.parseObject(content);
            this.indicator.showDataPages();

            // The raw response is cached even if no array was found at the count path.
            MXUtils.updateCache(this.client.getAbsoluteUrl(), content);
        }

        return status;
    }
}
