/*
 * Wraps a QQ session to log in and fetch the user's simple profile. getAccountInfo requests
 * user/get_simple_userinfo at once if the session is valid. Otherwise it logs in first with a
 * handler that makes the request when LoginListener reports code 2. LoginListener saves the
 * session through QQSessionHelper before it reports success.
 */
package com.pribebex.bmzzhcyxs9258.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pribebex.library.QQSessionHelper;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQ {

    Activity activity;
    private Tencent tencent;

    public QQ(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. login needs this
        // activity.
        activity = (Activity) context;
        tencent = QQSessionHelper.createTencent(context);
    }

    void requestUserInfo(IRequestListener listener) {
        tencent.requestAsync("user/get_simple_userinfo", null, "GET", listener, null);
    }

    public void authorize(final Handler handler) {
        // handler may be null. Login then still saves the session, but nothing is reported.
        tencent.login(activity, "all", new LoginListener(this, handler));
    }

    public void getAccountInfo(final IRequestListener listener) {
        if (!tencent.isSessionValid()) {
            authorize(new UserInfoAfterLoginHandler(this, listener));
        } else {
            requestUserInfo(listener);
        }
    }

    static class LoginListener implements IUiListener
    {
      final QQ qq;
      final Handler handler;

      LoginListener(QQ qq, Handler handler)
      {
        this.qq = qq;
        this.handler = handler;
      }

      // Reports 1 on cancel, 2 on success, 0 on error
      @Override
      public void onCancel() {
        if (handler != null)
          handler.sendEmptyMessage(1);
      }

      @Override
      public void onComplete(JSONObject response)
      {
        // The session is saved before code 2 is sent, so requests started by the handler use the
        // new login.
        QQSessionHelper.saveSession(qq.activity, response);
        if (handler != null)
          handler.sendEmptyMessage(2);
      }

      @Override
      public void onError(UiError e)
      {
        if (handler != null)
          handler.sendEmptyMessage(0);
      }
    }

    static class UserInfoAfterLoginHandler extends Handler
    {
        final QQ qq;
        final IRequestListener listener;

        UserInfoAfterLoginHandler(QQ qq, IRequestListener listener)
        {
            this.qq = qq;
            this.listener = listener;
        }

        // 2: authorization succeeded
        @Override
        public void dispatchMessage(Message msg)
        {
            // Cancel (1) and error (0) are ignored here, so the listener is never called in those
            // cases.
            if (msg.what == 2)
                qq.requestUserInfo(listener);
        }

    }
}
