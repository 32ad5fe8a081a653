package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Message;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Follow listener used after authorization. It takes the view and the action strings from the
 * holder, and there is no caller listener to forward to.
 */
class MXSinaWeibo$6$1 implements RequestListener
{
    final MXSinaWeibo$6 holder;

    MXSinaWeibo$6$1(MXSinaWeibo$6 holder)
    {
        this.holder = holder;
    }

    @Override
    public void onComplete(String response)
    {
        // The dialog code is posted before the success actions are parsed.
        holder.weibo.handler.sendEmptyMessage(5);
        holder.view.parseActionsInBackground(holder.successActions);
    }

    @Override
    public void onComplete4binary(ByteArrayOutputStream responseOS)
    {

    }

    @Override
    public void onError(WeiboException e)
    {
        // Error 20506 gets its own text but still counts as a failure, so failureActions run.
        if (e.toString().contains("20506")) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "已关注";
            holder.weibo.handler.sendMessage(msg);
        } else {
            holder.weibo.handler.sendEmptyMessage(3);
        }
        holder.view.parseActionsInBackground(holder.failureActions);
    }

    @Override
    public void onIOException(IOException e)
    {
        holder.weibo.handler.sendEmptyMessage(3);
        holder.view.parseActionsInBackground(holder.failureActions);
    }
}
