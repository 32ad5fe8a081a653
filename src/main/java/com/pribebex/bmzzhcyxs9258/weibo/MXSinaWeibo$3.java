package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Message;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Listener for a follow by screen name. It forwards the result to the caller's listener, which
 * posts its own dialog code, or with no listener posts code 5 or 3 to the dialog handler.
 */
class MXSinaWeibo$3 implements RequestListener
{
  final MXSinaWeibo weibo;
  final RequestListener listener;

  MXSinaWeibo$3(MXSinaWeibo weibo, RequestListener listener)
  {
    this.weibo = weibo;
    this.listener = listener;
  }

  @Override
  public void onComplete(String response)
  {
    if (listener == null)
      weibo.handler.sendEmptyMessage(5);
    else
      listener.onComplete(response);
  }

  /**
   * Binary responses post no dialog and are not forwarded.
   */
  @Override
  public void onComplete4binary(ByteArrayOutputStream responseOS)
  {
  }

  @Override
  public void onError(WeiboException e)
  {
    // A listener posts its own dialog code. Without one, error 20506 is reported as already
    // followed.
    if (listener != null) {
      listener.onError(e);
    } else if (e.toString().contains("20506")) {
        // The text travels in msg.obj so the handler shows it in place of the generic failure
        // message.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = "已关注";
        weibo.handler.sendMessage(msg);
    } else {
        weibo.handler.sendEmptyMessage(3);
    }
  }

  @Override
  public void onIOException(IOException e) {
    if (listener == null)
      weibo.handler.sendEmptyMessage(3);
    else
      listener.onIOException(e);
  }
}
