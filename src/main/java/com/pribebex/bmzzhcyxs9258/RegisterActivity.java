/*
 * Collects registration form fields as their views finish initializing, then validates and submits
 * them to the member register endpoint when a submit button is clicked. onViewInitComplete must
 * run for every view before onClick. It wires up the submit buttons, keeps the password and
 * confirm fields, and gathers the other fields into inputFields. onClick validates the fields,
 * checks that both passwords match, builds request params from each field's id suffix and posts
 * them with a source code. On a non-negative response code it saves the returned data and finishes
 * with RESULT_OK.
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.algorithm.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends MXActivity implements OnClickListener {

	/**
	 * Maps each submit button id to the numeric source value sent with the request; a view counts
	 * as a submit button only if its id is a key here.
	 */
	private static final Map sourceMap = new HashMap();

	static {
		sourceMap.put("公共-注册-注册", 5);
		sourceMap.put("公共-注册-注册-账号", 5);
		sourceMap.put("公共-注册-注册-手机", 3);
		sourceMap.put("公共-注册-注册-手机和账号", 6);
		sourceMap.put("公共-注册-注册-邮箱", 4);
	}

	private List inputFields = new ArrayList();
	private MXEditText passwordField;
	private MXEditText confirmPasswordField;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		// Clicks within 300 ms of the last accepted click are ignored, so a double tap posts only
		// once; the timestamp is updated only for accepted clicks.
		if (System.currentTimeMillis() - lastClickTime < 300) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		MXView view = (MXView) v;
		String mxId = view.getMXId();
		if (sourceMap.containsKey(mxId)) {
			for (Iterator iter = inputFields.iterator(); iter.hasNext();) {
				MXView field = (MXView) iter.next();
				if (field instanceof MXEditText) {
					MXEditText editText = (MXEditText) field;
					// Validation stops at the first edit text that fails; views that are not edit
					// texts are sent without validation.
					if (!editText.validate()) {
						return;
					}
				}
			}
			// The confirm field is never added to inputFields, so its value is only compared here
			// and never sent.
			if (!passwordField.getText().equals(confirmPasswordField.getText())) {
				MessageDialog.with(this).setMessage(getString(R.string.two_passwords_not_match)).show();
				return;
			}

			RequestParams params = new RequestParams();
			for (Iterator iter = inputFields.iterator(); iter.hasNext();) {
				MXView field = (MXView) iter.next();
				// The key is the id with the 5-character prefix and the following hyphen removed,
				// e.g. "公共-注册-password" gives "password".
				String key = field.getMXId().substring("公共-注册".length() + 1);
				if ("password".equals(key)) {
					try {
						// Only the password is sent as an MD5 digest of its UTF-8 bytes; if
						// encoding throws, the password param is left out and the request still
						// goes.
						params.put(key, MD5.getMessageDigest(field.getData().toString().getBytes("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					params.put(key, field.getData().toString());
				}
			}
			MXHttpClient httpClient = new MXHttpClient();
			// The clicked button picks the source, e.g. "公共-注册-注册-手机" sends 3.
			params.put("source", ((Integer) sourceMap.get(mxId)).intValue());
			params.put("type", "1");
			httpClient.post("/index.php?g=API&m=MemberRegisterLogin", params, new MXHttpHandler(this) {

				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
				}

				@Override
				public int onSuccess(String responseString) {
					Log.d("TEST", "response=" + responseString);
					int code = super.onSuccess(responseString);
					// Only a non-negative code from the base handler counts as success.
					if (code >= 0) {
						MessageDialog.with(RegisterActivity.this).setMessage(getString(R.string.register_successful))
								.show();

						JSONObject info = JSON.parseObject(responseString).getJSONObject("data");
						// 保存用户信息到本地
						User.save(info);
						// Returning RESULT_OK lets a launching SMSCheckActivity finish as well.
						setResult(Activity.RESULT_OK, getIntent());
						finish();
					}
					return code;
				}

			});
		}
	}

	@Override
	public void onViewInitComplete(MXView view) {
		// Submit ids also start with "公共-注册", so this check must come first or the buttons would
		// be added to inputFields.
		if (sourceMap.containsKey(view.getMXId())) {
			view.setOnClickListener(this);
		} else if ("公共-注册-确认密码".equals(view.getMXId())) {
			confirmPasswordField = (MXEditText) view;
		} else if ("公共-注册-password".equals(view.getMXId())) {
			// The password field is both kept for the match check and added to inputFields so it
			// is sent.
			passwordField = (MXEditText) view;
			inputFields.add(view);
		} else if (view.getMXId().startsWith("公共-注册")) {
			inputFields.add(view);
		}
	}
}
