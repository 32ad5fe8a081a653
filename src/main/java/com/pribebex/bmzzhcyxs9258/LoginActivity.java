/*
 * Logs a member in from a fixed page and returns to whoever asked. As views finish initializing,
 * onViewInitComplete collects the page's MXEditText fields and wires the login, register,
 * phone-check and third-party buttons to onClick. A login tap validates every field, turns each id
 * into a request key, hashes the password and posts the request; a successful response saves the
 * user, and done() returns the caller's extras. The register and phone-check pages are opened for
 * result, and a RESULT_OK from them while a user is logged in also ends with done().
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.weibo.QQ;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.algorithm.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Always shows page 公共-登录; its "onclick" extra is the page to open once logged in, handed
 * back with "index" in the result.
 */
public class LoginActivity extends MXActivity implements OnClickListener {

	private static final String PAGE = "公共-登录";

	/**
	 * Filled in view-init order; the login tap reads the fields in that order.
	 */
	private List inputFields = new ArrayList();
	private long lastClickTime = 0;

	@Override
	JSONObject getOnclick() {
		JSONObject onclick = new JSONObject();
		onclick.put("page", PAGE);
		return onclick;
	}

	@Override
	public void onClick(View v) {
		// Taps within 300 ms of the last accepted tap are dropped; only accepted taps move the
		// clock.
		if (System.currentTimeMillis() - lastClickTime < 300) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		String mxId = ((MXView) v).getMXId();
		if ((PAGE + "-登录").equals(mxId)) {
			RequestParams params = new RequestParams();
			for (Iterator iter = inputFields.iterator(); iter.hasNext();) {
				MXEditText field = (MXEditText) iter.next();
				// The first invalid field stops the login, and nothing is sent.
				if (!field.validate()) {
					return;
				}
				// Drops PAGE and the hyphen after it, so PAGE + "-password" gives the key
				// "password".
				String key = field.getMXId().substring(PAGE.length() + 1);
				if ("password".equals(key)) {
					try {
						params.put(key, MD5.getMessageDigest(field.getText().getBytes("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					params.put(key, field.getText());
				}
			}
			login(params);
		} else if ((PAGE + "-注册").equals(mxId)) {
			openForResult(RegisterActivity.class, "公共-注册");
		} else if ((PAGE + "-手机验证").equals(mxId)) {
			openForResult(SMSCheckActivity.class, "公共-手机验证");
		} else if ((PAGE + "-QQ").equals(mxId)) {
			// The helper reports through this handler; only message 2 leads to a login, sent with
			// the stored open id or with an empty string.
			new QQ(this).authorize(new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					if (msg.what == 2) {
						RequestParams params = new RequestParams();
						params.put("openid", getSharedPreferences("qq_sdk_android", Context.MODE_PRIVATE)
								.getString("open_id", ""));
						login(params);
					}
				}
			});
		}
	}

	private void openForResult(Class<?> activity, String page) {
		JSONObject onclick = new JSONObject();
		onclick.put("page", page);
		Intent intent = new Intent(this, activity);
		intent.putExtra("onclick", onclick.toString());
		startActivityForResult(intent, 0);
	}

	void login(RequestParams params) {
		// Set last, so it overrides any "type" taken from a field.
		params.put("type", "2");
		new MXHttpClient().post("/index.php?g=API&m=MemberRegisterLogin", params, new MXHttpHandler(this) {
			@Override
			public int onSuccess(String responseString) {
				int code = super.onSuccess(responseString);
				// Only a code of 0 or more from MXHttpHandler counts as success; otherwise the
				// page stays open.
				if (code >= 0) {
					User.save(JSON.parseObject(responseString).getJSONObject("data"));
					done();
				}
				return code;
			}
		});
	}

	/** Hands back the extras it was started with, so the caller opens its page or tab. */
	void done() {
		Intent data = new Intent();
		data.putExtra("index", getIntent().getIntExtra("index", 0));
		data.putExtra("onclick", getIntent().getStringExtra("onclick"));
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registering logs the member in.
		if (resultCode == Activity.RESULT_OK && User.hasLogged()) {
			done();
		}
	}

	@Override
	public void onViewInitComplete(MXView view) {
		super.onViewInitComplete(view);
		String mxId = view.getMXId();
		if (view instanceof MXEditText && mxId.startsWith(PAGE + "-")) {
			inputFields.add(view);
		} else if (mxId.equals(PAGE + "-登录") || mxId.equals(PAGE + "-注册") || mxId.equals(PAGE + "-手机验证")
				|| mxId.equals(PAGE + "-QQ")) {
			view.setOnClickListener(this);
		}
	}
}
