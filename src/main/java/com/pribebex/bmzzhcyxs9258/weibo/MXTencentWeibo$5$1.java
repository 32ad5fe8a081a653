package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Message;

import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Follow callback used after authorization. It takes the view and the action strings from the
 * holder.
 */
class MXTencentWeibo$5$1 implements HttpCallback
{
    final MXTencentWeibo$5 holder;

    MXTencentWeibo$5$1(MXTencentWeibo$5 holder)
    {
        this.holder = holder;
    }

    @Override
    public void onResult(Object object) {
        ModelResult result = (ModelResult) object;
        if (result.isSuccess()) {
            holder.weibo.handler.sendEmptyMessage(5);
            holder.view.parseActionsInBackground(holder.successActions);
        } else {
            // The already-followed case gets its own text but still runs failureActions.
            if ("user is in idollist".equals(result.getError_message())) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "已关注";
                holder.weibo.handler.sendMessage(msg);
                holder.view.parseActionsInBackground(holder.failureActions);
            } else {
                holder.weibo.handler.sendEmptyMessage(3);
                holder.view.parseActionsInBackground(holder.failureActions);
            }
        }
    }
}
