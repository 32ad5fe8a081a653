package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Handler;
import android.os.Message;

import com.pribebex.bmzzhcyxs9258.widget.MXView;

/**
 * Authorization handler that carries the follow arguments until login finishes.
 */
class MXTencentWeibo$5 extends Handler
{
    final MXTencentWeibo weibo;
    final String name;
    final MXView view;
    final String successActions;
    final String failureActions;

    MXTencentWeibo$5(MXTencentWeibo weibo, String name,
    		MXView view, String successActions, String failureActions)
    {
        this.weibo = weibo;
        this.name = name;
        this.view = view;
        this.successActions = successActions;
        this.failureActions = failureActions;
    }

    // 2: authorization succeeded
    @Override
    public void dispatchMessage(Message msg)
    {
        // Only code 2 continues. Any other code drops the follow without running either action
        // string.
        if (msg.what == 2) {
            weibo.addFriend(name, new MXTencentWeibo$5$1(this));
        }
    }

}
