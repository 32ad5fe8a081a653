package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IRequestListener;

class QQ$2 extends Handler
{
    final QQ qq;
    final IRequestListener listener;

    QQ$2(QQ qq, IRequestListener listener)
    {
        this.qq = qq;
        this.listener = listener;
    }

    // 2: authorization succeeded
    @Override
    public void dispatchMessage(Message msg)
    {
        // Codes 0 and 1 are ignored, so the listener gets no callback when login fails.
        if (msg.what == 2)
            qq.requestUserInfo(listener);
    }

}
