package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Message;

import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Follow listener used when the token was already valid. It posts dialog codes and runs the view's
 * action strings.
 */
class MXSinaWeibo$7 implements RequestListener
{
    final MXSinaWeibo weibo;
    final MXView view;
    final String failureActions;
    final String successActions;

    /**
     * The argument order is failureActions, then successActions. This is the reverse of follow.
     */
    MXSinaWeibo$7(MXSinaWeibo weibo, MXView view, String failureActions, String successActions)
    {
        this.weibo = weibo;
        this.view = view;
        this.failureActions = failureActions;
        this.successActions = successActions;
    }

    @Override
    public void onComplete(String response)
    {
        weibo.handler.sendEmptyMessage(5);
        view.parseActionsInBackground(successActions);
    }

    /**
     * Binary responses post no dialog and run no actions.
     */
    @Override
    public void onComplete4binary(ByteArrayOutputStream responseOS)
    {

    }

    @Override
    public void onError(WeiboException e)
    {
        // Error 20506 shows the already-followed text but still counts as a failure, so
        // failureActions run.
        if (e.toString().contains("20506")) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "已关注";
            weibo.handler.sendMessage(msg);
        } else {
            weibo.handler.sendEmptyMessage(3);
        }
        view.parseActionsInBackground(failureActions);
    }

    @Override
    public void onIOException(IOException e)
    {
        weibo.handler.sendEmptyMessage(3);
        view.parseActionsInBackground(failureActions);
    }

}
