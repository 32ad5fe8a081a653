/*
 * Follows a Tencent Weibo account and shows the result in a message dialog built on the stored
 * context. follow calls addFriend directly when the token is valid; otherwise it authorizes first,
 * with a handler that calls addFriend on code 2. addFriend always wraps the given callback in
 * AddFriendCallback. That callback forwards the ModelResult, or, with no callback, posts dialog
 * codes to the shared DialogHandler: 5 for success, 3 for failure, and 3 with an already-followed
 * text when the error message is "user is in idollist".
 */
package com.pribebex.bmzzhcyxs9258.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class MXTencentWeibo extends TencentWeibo {

    /**
     * Shared by every callback below. It is bound to the looper of the constructing thread, so
     * dialogs are shown there.
     */
    Handler handler = new DialogHandler(this);

    public MXTencentWeibo(Context context) {
        super(context);
    }

    @Override
    void addFriend(String accountName, HttpCallback callback) {
        // The account is rebuilt from the current accessToken on each call, so a token refreshed
        // by authorization is picked up.
        AccountModel account = new AccountModel(accessToken);
        FriendAPI api = new FriendAPI(account);
        // The result passes through AddFriendCallback, which posts the dialog code when no callback
        // is given; a callback posts its own.
        api.addFriend(context, "json", accountName, null, new AddFriendCallback(this, callback), null, 4);

    }

    public void follow(final MXView view, final String accountName, final String successActions, final String failureActions) {
        // An invalid token defers the follow to FollowAfterAuthorizeHandler. Any reply other than
        // code 2 drops the follow silently.
        if (!isTokenValid()) {
            authorize(new FollowAfterAuthorizeHandler(this, accountName, view, successActions, failureActions));
        } else {
            addFriend(accountName, new FollowCallback(this, view, successActions, failureActions));
        }
    }

    /**
     * Turns the same codes as the Sina version into message dialogs on weibo.context. Codes it
     * does not list are ignored.
     */
    static class DialogHandler extends Handler
    {
      final MXTencentWeibo weibo;

      DialogHandler(MXTencentWeibo weibo)
      {
        this.weibo = weibo;
      }

      // 8/6: share succeeded/failed, 5/3: follow succeeded/failed
      @Override
      public void dispatchMessage(Message msg)
      {
        if (msg.what == 8) {
            MessageDialog dialog = MessageDialog.create(weibo.context);
            dialog.setMessage("分享成功");
            dialog.show();
        } else if (msg.what == 6) {
            MessageDialog dialog = MessageDialog.create(weibo.context);
            dialog.setMessage("分享失败");
            dialog.show();
        } else if (msg.what == 5) {
            MessageDialog dialog = MessageDialog.create(weibo.context);
            dialog.setMessage("关注成功");
            dialog.show();
        } else if (msg.what == 3) {
            MessageDialog dialog = MessageDialog.create(weibo.context);
            // A message set in obj replaces the default failure text; the already-followed paths
            // use this.
            if (msg.obj != null) {
                dialog.setMessage(msg.obj.toString());
            } else {
                dialog.setMessage("关注失败");
            }
            dialog.show();
        }
      }
    }

    static class AddFriendCallback implements HttpCallback
    {
      final MXTencentWeibo weibo;
      final HttpCallback callback;

      AddFriendCallback(MXTencentWeibo weibo,
      		HttpCallback callback)
      {
        this.weibo = weibo;
        this.callback = callback;
      }

      @Override
      public void onResult(Object object)
      {
        // The cast runs before the callback check, so the object must be a ModelResult in both
        // modes.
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

    /**
     * Keeps the account name, the view and both action strings until authorization replies. Only
     * code 2 starts addFriend.
     */
    static class FollowAfterAuthorizeHandler extends Handler
    {
        final MXTencentWeibo weibo;
        final String name;
        final MXView view;
        final String successActions;
        final String failureActions;

        FollowAfterAuthorizeHandler(MXTencentWeibo weibo, String name,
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
            if (msg.what == 2) {
                // The callback reads the view and actions back through this handler.
                weibo.addFriend(name, new FollowAfterAuthorizeCallback(this));
            }
        }

    }

    /**
     * Handles the result of a follow that started after authorization. Each result posts one
     * dialog code and then runs one action string.
     */
    static class FollowAfterAuthorizeCallback implements HttpCallback
    {
        final FollowAfterAuthorizeHandler holder;

        FollowAfterAuthorizeCallback(FollowAfterAuthorizeHandler holder)
        {
            this.holder = holder;
        }

        @Override
        public void onResult(Object object) {
            ModelResult result = (ModelResult) object;
            if (result.isSuccess()) {
                holder.weibo.handler.sendEmptyMessage(5);
                holder.view.parseActionsInBackground(holder.successActions);
            } else {
                if ("user is in idollist".equals(result.getError_message())) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "已关注";
                    holder.weibo.handler.sendMessage(msg);
                    // Already following still counts as a failure, so the failure actions run.
                    holder.view.parseActionsInBackground(holder.failureActions);
                } else {
                    holder.weibo.handler.sendEmptyMessage(3);
                    holder.view.parseActionsInBackground(holder.failureActions);
                }
            }
        }
    }

    /**
     * Handles the result when the token was already valid. Its logic is the same as
     * FollowAfterAuthorizeCallback, but it holds its state directly.
     */
    static class FollowCallback implements HttpCallback
    {
        final MXTencentWeibo weibo;
        final MXView view;
        final String successActions;
        final String failureActions;

        FollowCallback(MXTencentWeibo weibo, MXView view,
        		String successActions, String failureActions)
        {
            this.weibo = weibo;
            this.view = view;
            this.successActions = successActions;
            this.failureActions = failureActions;
        }

        @Override
        public void onResult(Object object) {
            ModelResult result = (ModelResult) object;
            if (result.isSuccess()) {
                weibo.handler.sendEmptyMessage(5);
                view.parseActionsInBackground(successActions);
            } else {
                if ("user is in idollist".equals(result.getError_message())) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "已关注";
                    weibo.handler.sendMessage(msg);
                    // As above, the already-followed case shows its own text but runs the failure
                    // actions.
                    view.parseActionsInBackground(failureActions);
                } else {
                    weibo.handler.sendEmptyMessage(3);
                    view.parseActionsInBackground(failureActions);
                }
            }
        }

    }
}
