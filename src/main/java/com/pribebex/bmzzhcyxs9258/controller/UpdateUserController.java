/*
 * Gathers the profile fields on an edit-info screen, checks them, and posts them to the member API
 * with the op editInfo. onViewInitComplete sorts views by MX id. The old and new password fields,
 * and any other id starting with the controller name, become request fields. The confirm field is
 * kept only for comparison, and the submit button gets this click listener. onClick validates
 * every edit text, checks the three password fields together, hashes the two passwords, sends the
 * request and, on success, updates the stored member info from the response's data object.
 */
package com.pribebex.bmzzhcyxs9258.controller;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.algorithm.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户详情控制器
 */
public class UpdateUserController extends Controller implements View.OnClickListener {
    @Override
    public String getName() {
        // Every matched MX id begins with this name, and a field's request key is the rest of its
        // id after the name and one separator character.
        return "公共-修改个人信息";
    }

    private static final String TAG = UpdateUserController.class.getSimpleName();
    /**
     * Holds, in build order, the views whose values are sent; the confirm field and the submit
     * button are never added.
     */
    private List<MXView> inputViews = new ArrayList<>();
    private MXEditText passwordEdit;
    private MXEditText newPasswordEdit;
    private MXEditText confirmPasswordEdit;

    @Override
    public void onViewInitComplete(MXView view) {
        if ((getName() + "-password").equals(view.getMXId())) {
            passwordEdit = (MXEditText) view;
            inputViews.add(view);
        } else if ((getName() + "-newpassword").equals(view.getMXId())) {
            newPasswordEdit = (MXEditText) view;
            inputViews.add(view);
        } else if ((getName() + "-确认密码").equals(view.getMXId())) {
            confirmPasswordEdit = (MXEditText) view;
        } else if ((getName() + "-确定修改").equals(view.getMXId())) {
            view.setOnClickListener(this);
        } else if (view.getMXId().startsWith(getName())) {
            inputViews.add(view);
        }
    }

    @Override
    public void onClick(View view) {
        final MXView v = (MXView) view;
        if ((getName() + "-确定修改").equals(v.getMXId())) {

            for (MXView inputView : inputViews) {
                if (inputView instanceof MXEditText) {
                    MXEditText editText = (MXEditText) inputView;
                    // The first field that fails its own validation stops the submit, and no
                    // request is sent.
                    if (!editText.validate()) return;
                }
            }

            // The password checks run only when all three fields exist. If just one or two exist,
            // an error is logged and nothing is sent. If none exist, the profile fields are sent
            // without any password.
            if (passwordEdit != null && newPasswordEdit != null && confirmPasswordEdit != null) {
                if (TextUtils.isEmpty(passwordEdit.getText())) {
                    MessageDialog.with(v.getContext()).setMessage(view.getContext().getString(R.string.please_input_password)).show();
                    return;
                }

                String newPassword = newPasswordEdit.getText();
                if (TextUtils.isEmpty(newPassword)) {
                    MessageDialog.with(v.getContext()).setMessage(view.getContext().getString(R.string.please_input_newpassword)).show();
                    return;
                }

                // The confirm text must equal the new password exactly.
                if (!newPassword.equals(confirmPasswordEdit.getText())) {
                    MessageDialog.with(v.getContext()).setMessage(view.getContext().getString(R.string.two_passwords_not_match)).show();
                    return;
                }
            } else if (passwordEdit != null || newPasswordEdit != null || confirmPasswordEdit != null) {
                Log.e(TAG, "公共-修改个人信息-password,公共-修改个人信息-newpassword,公共-修改个人信息-确认密码 缺一不可");
                return;
            }


            RequestParams params = new RequestParams();
            for (MXView inputView : inputViews) {
                // Example: the id "公共-修改个人信息-password" gives the key "password".
                String key = inputView.getMXId().substring(getName().length() + 1);
                if ("password".equals(key) || "newpassword".equals(key)) {
                    try {
                        // Only these two keys are sent as an MD5 digest of their UTF-8 bytes;
                        // every other field is sent as its data string.
                        params.put(key, MD5.getMessageDigest(inputView.getData().toString().getBytes("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    params.put(key, inputView.getData().toString());
                }
            }
            params.put("op", "editInfo");
            new MXHttpClient().post("/index.php?g=API&m=Member", params, new MXHttpHandler(v.getContext()) {
                @Override
                public void onFailure(Throwable e) {
                    // A request failure goes to the base handler first, and then the failure
                    // dialog is shown.
                    super.onFailure(e);
                    MessageDialog.with(v.getContext()).setMessage(v.getContext().getString(R.string.update_failure)).show();
                }

                @Override
                public int onSuccess(String body) {
                    // The base handler yields the response code. A code of 0 stores the returned
                    // data object as the member info and confirms, -150 shows no dialog here, and
                    // any other code shows the failure message.
                    int code = super.onSuccess(body);
                    if (code == 0) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(body);
                        User.updateMemberInfo(jsonObject.getJSONObject("data"));
                        MessageDialog.with(v.getContext()).setMessage(v.getContext().getString(R.string.update_successful)).show();
                    } else if (code != -150) {
                        MessageDialog.with(v.getContext()).setMessage(v.getContext().getString(R.string.update_failure)).show();
                    }
                    return code;
                }
            });
        }
    }

}
