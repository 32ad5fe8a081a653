package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Handler;

import com.pribebex.library.QQSessionHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QQ$1 implements IUiListener
{
  final QQ qq;
  final Handler handler;

  QQ$1(QQ qq, Handler handler)
  {
    this.qq = qq;
    this.handler = handler;
  }

  // Reports 1 on cancel, 2 on success, 0 on error
  @Override
  public void onCancel() {
    // A null handler is allowed, and then nothing is reported.
    if (handler != null)
      handler.sendEmptyMessage(1);
  }

  @Override
  public void onComplete(JSONObject response)
  {
    // The session is saved before code 2 is posted, so the follow-up request sees it.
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
