package com.pribebex.bmzzhcyxs9258.weibo;

import android.os.Handler;
import android.os.Message;

import com.pribebex.library.widget.MessageDialog;

/**
 * Dialogs are built on weibo.activity. Codes other than 8, 6, 5 and 3 are ignored.
 */
class MXSinaWeibo$1 extends Handler
{
  final MXSinaWeibo weibo;

  MXSinaWeibo$1(MXSinaWeibo weibo)
  {
    this.weibo = weibo;
  }

  // 8/6: share succeeded/failed, 5/3: follow succeeded/failed
  @Override
  public void dispatchMessage(Message msg)
  {
    if (msg.what == 8) {
        MessageDialog dialog = MessageDialog.create(weibo.activity);
        dialog.setMessage("分享成功");
        dialog.show();
    } else if (msg.what == 6) {
        MessageDialog dialog = MessageDialog.create(weibo.activity);
        dialog.setMessage("分享失败");
        dialog.show();
    } else if (msg.what == 5) {
        MessageDialog dialog = MessageDialog.create(weibo.activity);
        dialog.setMessage("关注成功");
        dialog.show();
    } else if (msg.what == 3) {
        MessageDialog dialog = MessageDialog.create(weibo.activity);
        // Text in msg.obj, such as the already-followed notice, replaces the generic failure
        // message.
        if (msg.obj != null) {
            dialog.setMessage(msg.obj.toString());
        } else {
            dialog.setMessage("关注失败");
        }
        dialog.show();
    }
  }
}
