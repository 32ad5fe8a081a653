/*
 * Follows a Sina Weibo user for an MXActivity and shows the outcome in a message dialog. follow
 * calls createFriendship directly when the token is valid. Otherwise it calls authorize with a
 * handler that starts the same follow once it receives code 2. The request listeners turn each
 * result into a message code for the shared DialogHandler: 5 for followed, 3 for failed, and 3
 * with an already-followed text for error 20506. The follow listeners also have the view run its
 * success or failure actions. The instance registers itself as an activity listener so that
 * activity results reach authorizeCallBack.
 */
package com.pribebex.bmzzhcyxs9258.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MXSinaWeibo extends SinaWeibo implements MXActivity.ActivityListener {

    /**
     * Every listener below posts its dialog codes here. The default Handler constructor binds to
     * the looper of the thread that builds this object, so dialogs are shown on that thread.
     */
    Handler handler = new DialogHandler(this);

    public MXSinaWeibo(MXActivity activity) {
        super(activity);
        // Registration lets the activity pass its callbacks here, including the onActivityResult
        // that completes authorization.
        activity.addActivityListener(this);
    }

    // Follows by uid when given, otherwise by screen name
    @Override
    void createFriendship(String uid, String name, RequestListener listener) {
        if (!TextUtils.isEmpty(uid)) {
            FriendshipsAPI api = new FriendshipsAPI(accessToken);
            // uid must be a decimal number, or parseLong throws before any request is made. If
            // both uid and name are empty, nothing is sent and the listener is never called.
            api.create(Long.parseLong(uid), null, new FollowByUidListener(this, listener));
        } else if (!TextUtils.isEmpty(name)) {
            FriendshipsAPI api = new FriendshipsAPI(accessToken);
            api.create(name, new FollowByNameListener(this, listener));
        }
    }

    public void follow(final MXView view, final String uid, final String name, final String successActions, final String failureActions) {
        // With an invalid token the follow is held in FollowAfterAuthorizeHandler. Any reply other
        // than code 2 drops the follow, with no dialog and no actions run.
        if (!isTokenValid()) {
            authorize(new FollowAfterAuthorizeHandler(this, uid, name, view, failureActions, successActions));
        } else {
            createFriendship(uid, name, new FollowListener(this, view, failureActions, successActions));
        }
    }

    /**
     * Only onActivityResult does any work; the other activity callbacks are left empty.
     */
    @Override
    public void onActivityAnimEnd() {

    }

    @Override
    public void onActivityAnimStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onDbChanged(String table) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onUserChanged() {

    }

    /**
     * Turns message codes into one-line message dialogs on weibo.activity. Codes it does not list
     * are ignored.
     */
    static class DialogHandler extends Handler
    {
      final MXSinaWeibo weibo;

      DialogHandler(MXSinaWeibo weibo)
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
            // Code 3 shows msg.obj when it is set, so a sender can replace the default failure
            // text, as the 20506 branches do with the already-followed text.
            MessageDialog dialog = MessageDialog.create(weibo.activity);
            if (msg.obj != null) {
                dialog.setMessage(msg.obj.toString());
            } else {
                dialog.setMessage("关注失败");
            }
            dialog.show();
        }
      }
    }

    /**
     * Listener for a follow by uid. It forwards the result to the caller's listener, which
     * posts its own dialog code, or with no listener posts code 5 or 3 to the dialog handler.
     */
    static class FollowByUidListener implements RequestListener
    {
      final MXSinaWeibo weibo;
      /**
       * May be null. In that case this listener posts dialog codes itself instead of forwarding
       * the result.
       */
      final RequestListener listener;

      FollowByUidListener(MXSinaWeibo weibo, RequestListener listener)
      {
        this.weibo = weibo;
        this.listener = listener;
      }

      @Override
      public void onComplete(String response)
      {
        if (this.listener == null)
          weibo.handler.sendEmptyMessage(5);
        else
          this.listener.onComplete(response);
      }

      /**
       * Binary responses are ignored in both modes, so no dialog code is posted for them.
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
        if (this.listener != null) {
          this.listener.onError(e);
        } else if (e.toString().contains("20506")) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "已关注";
            weibo.handler.sendMessage(msg);
        } else {
            weibo.handler.sendEmptyMessage(3);
        }
      }

      /**
       * An IOException with no listener always counts as a plain failure, code 3, with no
       * already-followed check.
       */
      @Override
      public void onIOException(IOException e) {
        if (this.listener == null)
          weibo.handler.sendEmptyMessage(3);
        else
          this.listener.onIOException(e);
      }
    }

    /**
     * Listener for a follow by screen name. It forwards the result to the caller's listener, which
     * posts its own dialog code, or with no listener posts code 5 or 3 to the dialog handler.
     */
    static class FollowByNameListener implements RequestListener
    {
      /**
       * Same as in FollowByUidListener: when this is null, the dialog codes are posted here.
       */
      final MXSinaWeibo weibo;
      final RequestListener listener;

      FollowByNameListener(MXSinaWeibo weibo, RequestListener listener)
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

    /**
     * Keeps the follow arguments across authorization. failureActions comes before successActions
     * in this constructor, and follow passes them in that order.
     */
    static class FollowAfterAuthorizeHandler extends Handler
    {
        final MXSinaWeibo weibo;
        final String uid;
        final String screenName;
        final MXView view;
        final String failureActions;
        final String successActions;

        FollowAfterAuthorizeHandler(MXSinaWeibo weibo, String uid, String screenName, MXView view,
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
            if (msg.what == 2) {
                // The listener reads the view and the action strings back through this handler, so
                // the handler stays reachable until the request finishes.
                weibo.createFriendship(uid, screenName, new FollowAfterAuthorizeListener(this));
            }
        }

    }

    /**
     * Handles the result of a follow that started after authorization. It behaves like
     * FollowListener, but reaches its state through the holder.
     */
    static class FollowAfterAuthorizeListener implements RequestListener
    {
        final FollowAfterAuthorizeHandler holder;

        FollowAfterAuthorizeListener(FollowAfterAuthorizeHandler holder)
        {
            this.holder = holder;
        }

        @Override
        public void onComplete(String response)
        {
            // The dialog code is posted before the actions start. Both the dialog and the action
            // parsing are asynchronous, so their order on screen is not fixed here.
            holder.weibo.handler.sendEmptyMessage(5);
            holder.view.parseActionsInBackground(holder.successActions);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS)
        {

        }

        @Override
        public void onError(WeiboException e)
        {
            // Error 20506 is shown as already followed but still counts as a failure, so the
            // failure actions run, not the success actions.
            if (e.toString().contains("20506")) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "已关注";
                holder.weibo.handler.sendMessage(msg);
            } else {
                holder.weibo.handler.sendEmptyMessage(3);
            }
            holder.view.parseActionsInBackground(holder.failureActions);
        }

        @Override
        public void onIOException(IOException e)
        {
            holder.weibo.handler.sendEmptyMessage(3);
            holder.view.parseActionsInBackground(holder.failureActions);
        }
    }

    /**
     * Handles the result of a follow made with an already valid token. Every outcome posts a
     * dialog code and then runs exactly one of the two action strings.
     */
    static class FollowListener implements RequestListener
    {
        final MXSinaWeibo weibo;
        final MXView view;
        final String failureActions;
        final String successActions;

        FollowListener(MXSinaWeibo weibo, MXView view, String failureActions, String successActions)
        {
            this.weibo = weibo;
            this.view = view;
            this.failureActions = failureActions;
            this.successActions = successActions;
        }

        @Override
        public void onComplete(String response)
        {
            weibo.handler.sendEmptyMessage(5);
            view.parseActionsInBackground(successActions);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS)
        {

        }

        @Override
        public void onError(WeiboException e)
        {
            // Same 20506 check as above: the text changes, but the failure actions still run.
            if (e.toString().contains("20506")) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "已关注";
                weibo.handler.sendMessage(msg);
            } else {
                weibo.handler.sendEmptyMessage(3);
            }
            view.parseActionsInBackground(failureActions);
        }

        @Override
        public void onIOException(IOException e)
        {
            weibo.handler.sendEmptyMessage(3);
            // An I/O failure gets the default failure text, then runs the failure actions.
            view.parseActionsInBackground(failureActions);
        }

    }
}
