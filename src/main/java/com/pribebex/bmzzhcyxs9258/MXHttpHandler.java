/*
 * Parses each successful response body as JSON, reads its integer "return" code and acts on
 * negative codes before returning the code to the caller. Codes -189 and -110 show a notice whose
 * OK button opens LoginActivity, logging the user out first if logged in. A fixed set of other
 * codes shows a plain message dialog, and any remaining negative code is reported with the raw
 * body. Subclasses override onSuccess, call this version for the code, and read the body again for
 * their own data.
 */
package com.pribebex.bmzzhcyxs9258;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.widget.NoticeDialog;
import com.pribebex.library.widget.OnButtonClickListener;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MXHttpHandler extends AsyncHttpResponseHandler {
	private static final String logTag = MXHttpHandler.class.getSimpleName();
	Context context;
	
	public MXHttpHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * Failures are silent by default; subclasses such as the offline resend in MXReceiver override
	 * these to clean up.
	 */
	@Override
	public void onFailure(String content, Throwable t) {
		
	}
	
	@Override
	public void onFailure(Throwable t) {
		
	}
	
	@Override
	public int onSuccess(String content) {
		Log.d(logTag, content);
		
		JSONObject response = null;
		try {
			response = JSON.parseObject(content);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// A body that fails to parse or parses to null yields -1 without any dialog, so callers
		// treat it like any other error code.
		if (response == null) {
			return -1;
		}
		// With fastjson, a missing "return" key reads as 0, so such a body is treated as success.
		int return_code = response.getIntValue("return");
		
		if (return_code < 0) {
			Log.e(logTag, content);
			
			if (return_code == -189) {
				// The two branches differ only in the message and whether User.logout runs; both
				// send the user to login after OK.
				if (User.hasLogged()) {
					new NoticeDialog(context).setTitle(R.string.alert_title)
						.setMessage(R.string.logoff_notification)
						.setButton(R.string.ok).setOnButtonClickListener(new OnButtonClickListener() {
							@Override
							public void onClick(NoticeDialog dialog) {
								dialog.dismiss();
								
								User.logout();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
				} else {
					new NoticeDialog(context).setTitle(R.string.alert_title)
						.setMessage(R.string.please_login_first)
						.setButton(R.string.ok).setOnButtonClickListener(new OnButtonClickListener() {
							@Override
							public void onClick(NoticeDialog dialog) {
								dialog.dismiss();
								
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
				}
			} else if (return_code == -110) {
				// Same handling as -189 but with the re-login message for a user who is already
				// logged in.
				if (User.hasLogged()) {
					new NoticeDialog(context).setTitle(R.string.alert_title)
						.setMessage(R.string.please_relogin)
						.setButton(R.string.ok).setOnButtonClickListener(new OnButtonClickListener() {
							@Override
							public void onClick(NoticeDialog dialog) {
								dialog.dismiss();
								
								User.logout();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
				} else {
					new NoticeDialog(context).setTitle(R.string.alert_title)
						.setMessage(R.string.please_login_first)
						.setButton(R.string.ok).setOnButtonClickListener(new OnButtonClickListener() {
							@Override
							public void onClick(NoticeDialog dialog) {
								dialog.dismiss();
								
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
				}
			} else if (return_code == -140) {
				// Each of these codes only shows its message; no further action is taken.
				MessageDialog.create(context).setMessage(context.getString(R.string.user_exist)).show();
			} else if (return_code == -150) {
				MessageDialog.create(context).setMessage(context.getString(R.string.password_incorrect)).show();
			} else if (return_code == -160) {
				MessageDialog.create(context).setMessage(context.getString(R.string.user_not_exist)).show();
			} else if (return_code == -170) {
				MessageDialog.create(context).setMessage(context.getString(R.string.verification_code_incorrect)).show();
			} else if (return_code == -172) {
				MessageDialog.create(context).setMessage(context.getString(R.string.telephone_exist)).show();
			} else if (return_code == -179) {
				MessageDialog.create(context).setMessage(context.getString(R.string.reach_lottery_limit_today)).show();
			} else if (return_code == -186) {
				MessageDialog.create(context).setMessage(context.getString(R.string.you_have_signed_up)).show();
			} else if (return_code == -187) {
				MessageDialog.create(context).setMessage(context.getString(R.string.activity_has_expired)).show();
			} else {
				// Any other negative code is not shown to the user but passed with the raw body to
				// MXUtils.submitLog.
				MXUtils.submitLog(context, content);
			}
		}
		
		// Zero and positive codes pass through unchanged, and so do handled negative codes.
		return return_code;
	}
	
}
