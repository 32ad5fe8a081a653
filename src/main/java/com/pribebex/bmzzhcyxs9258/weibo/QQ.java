package com.pribebex.bmzzhcyxs9258.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pribebex.library.QQSessionHelper;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

public class QQ {

    Activity activity;
    private Tencent tencent;

    public QQ(Context context) {
        // The context must be an Activity, because the cast throws ClassCastException otherwise.
        activity = (Activity) context;
        tencent = QQSessionHelper.createTencent(context);
    }

    void requestUserInfo(IRequestListener listener) {
        tencent.requestAsync("user/get_simple_userinfo", null, "GET", listener, null);
    }

    public void authorize(final Handler handler) {
        tencent.login(activity, "all", new QQ$1(this, handler));
    }

    public void getAccountInfo(final IRequestListener listener) {
        // With no valid session, user info is requested only after login posts code 2. On cancel
        // or error the listener is never called.
        if (!tencent.isSessionValid()) {
            authorize(new QQ$2(this, listener));
        } else {
            requestUserInfo(listener);
        }
    }

}
