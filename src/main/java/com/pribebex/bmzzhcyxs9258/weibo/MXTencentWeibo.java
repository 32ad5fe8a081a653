package com.pribebex.bmzzhcyxs9258.weibo;

import android.content.Context;
import android.os.Handler;

import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class MXTencentWeibo extends TencentWeibo {

    Handler handler = new MXTencentWeibo$1(this);

    public MXTencentWeibo(Context context) {
        super(context);
    }

    @Override
    void addFriend(String accountName, HttpCallback callback) {
        AccountModel account = new AccountModel(accessToken);
        FriendAPI api = new FriendAPI(account);
        // The result passes through MXTencentWeibo$2, which posts the dialog code when no callback
        // is given; a callback posts its own.
        api.addFriend(context, "json", accountName, null, new MXTencentWeibo$2(this, callback), null, 4);

    }

    /**
     * With no valid token, the follow waits for authorization and runs only on code 2. Afterwards
     * successActions or failureActions are run on the view.
     */
    public void follow(final MXView view, final String accountName, final String successActions, final String failureActions) {
        if (!isTokenValid()) {
            authorize(new MXTencentWeibo$5(this, accountName, view, successActions, failureActions));
        } else {
            addFriend(accountName, new MXTencentWeibo$6(this, view, successActions, failureActions));
        }
    }

}
