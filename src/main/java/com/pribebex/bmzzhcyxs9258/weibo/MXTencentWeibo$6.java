package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Message;

import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Follow callback used when the token was already valid. It posts dialog codes and runs the view's
 * action strings.
 */
class MXTencentWeibo$6 implements HttpCallback
{
    final MXTencentWeibo weibo;
    final MXView view;
    final String successActions;
    final String failureActions;

    MXTencentWeibo$6(MXTencentWeibo weibo, MXView view,
    		String successActions, String failureActions)
    {
        this.weibo = weibo;
        this.view = view;
        this.successActions = successActions;
        this.failureActions = failureActions;
    }

    @Override
    public void onResult(Object object) {
        // This assumes a ModelResult. A null or different object throws here.
        ModelResult result = (ModelResult) object;
        if (result.isSuccess()) {
            weibo.handler.sendEmptyMessage(5);
            view.parseActionsInBackground(successActions);
        } else {
            // The already-followed case, matched by exact error text, still counts as a failure.
            if ("user is in idollist".equals(result.getError_message())) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "已关注";
                weibo.handler.sendMessage(msg);
                view.parseActionsInBackground(failureActions);
            } else {
                weibo.handler.sendEmptyMessage(3);
                view.parseActionsInBackground(failureActions);
            }
        }
    }

}
