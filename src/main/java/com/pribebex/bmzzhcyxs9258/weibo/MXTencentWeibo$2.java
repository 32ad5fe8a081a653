package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Message;

import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

class MXTencentWeibo$2 implements HttpCallback
{
  final MXTencentWeibo weibo;
  final HttpCallback callback;

  MXTencentWeibo$2(MXTencentWeibo weibo,
  		HttpCallback callback)
  {
    this.weibo = weibo;
    this.callback = callback;
  }

  @Override
  public void onResult(Object object)
  {
    // This assumes the SDK delivers a ModelResult. A null or different object throws here.
    ModelResult result = (ModelResult)object;
    // A callback posts its own dialog code.
    if (callback != null) {
        callback.onResult(object);
    } else if (result.isSuccess()) {
        weibo.handler.sendEmptyMessage(5);
    } else if ("user is in idollist".equals(result.getError_message())) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = "已关注";
        weibo.handler.sendMessage(msg);
    } else {
        weibo.handler.sendEmptyMessage(3);
    }
  }
}
