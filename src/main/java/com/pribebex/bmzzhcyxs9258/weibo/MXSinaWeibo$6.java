package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Handler;
import android.os.Message;

import com.pribebex.bmzzhcyxs9258.widget.MXView;

/**
 * Authorization handler that carries the follow arguments until login finishes.
 */
class MXSinaWeibo$6 extends Handler
{
    final MXSinaWeibo weibo;
    final String uid;
    final String screenName;
    final MXView view;
    final String failureActions;
    final String successActions;

    /**
     * The argument order is failureActions, then successActions. This is the reverse of follow.
     */
    MXSinaWeibo$6(MXSinaWeibo weibo, String uid, String screenName, MXView view,
    		String failureActions, String successActions)
    {
        this.weibo = weibo;
        this.uid = uid;
        this.screenName = screenName;
        this.view = view;
        this.failureActions = failureActions;
        this.successActions = successActions;
    }

    // 2: authorization succeeded
    @Override
    public void dispatchMessage(Message msg)
    {
        // Only code 2 continues. Any other code drops the follow without running either action
        // string.
        if (msg.what == 2) {
            weibo.createFriendship(uid, screenName, new MXSinaWeibo$6$1(this));
        }
    }

}
