package com.pribebex.bmzzhcyxs9258.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

/**
 * Registers itself as an activity listener so that results arriving in onActivityResult reach
 * authorizeCallBack and can complete authorization.
 */
public class MXSinaWeibo extends SinaWeibo implements MXActivity.ActivityListener {

    /**
     * Shows a dialog for the codes posted by the follow listeners.
     */
    Handler handler = new MXSinaWeibo$1(this);

    public MXSinaWeibo(MXActivity activity) {
        super(activity);
        activity.addActivityListener(this);
    }

    // Follows by uid when given, otherwise by screen name
    @Override
    void createFriendship(String uid, String name, RequestListener listener) {
        // If uid and name are both empty, no request is sent and the listener is never called. A
        // uid that is not numeric makes Long.parseLong throw.
        if (!TextUtils.isEmpty(uid)) {
            FriendshipsAPI api = new FriendshipsAPI(accessToken);
            api.create(Long.parseLong(uid), null, new MXSinaWeibo$2(this, listener));
        } else if (!TextUtils.isEmpty(name)) {
            FriendshipsAPI api = new FriendshipsAPI(accessToken);
            api.create(name, new MXSinaWeibo$3(this, listener));
        }
    }

    /**
     * With no valid token, the follow waits for authorization and runs only on code 2. Afterwards
     * successActions or failureActions are run on the view.
     */
    public void follow(final MXView view, final String uid, final String name, final String successActions, final String failureActions) {
        if (!isTokenValid()) {
            authorize(new MXSinaWeibo$6(this, uid, name, view, failureActions, successActions));
        } else {
            createFriendship(uid, name, new MXSinaWeibo$7(this, view, failureActions, successActions));
        }
    }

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
    public void onRestoreInstanceState(Bundle paramBundle) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {

    }

    @Override
    public void onUserChanged() {

    }

}
