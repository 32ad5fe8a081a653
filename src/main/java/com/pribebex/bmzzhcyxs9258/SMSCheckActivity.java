/*
 * Verifies a phone number by SMS code before opening registration. Text changes in both fields
 * drive which buttons are enabled. The send button posts op=send and starts a countdown thread,
 * and the handler updates the label on the main thread while cooldownActive keeps the button
 * disabled. The next-step button posts op=check and, on success, opens RegisterActivity with the
 * phone number in an "onclick" extra. A RESULT_OK from registration finishes this activity with
 * RESULT_OK. onViewInitComplete must have captured all four views before any text change or click
 * arrives, because both handlers use them.
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;

public class SMSCheckActivity extends MXActivity implements OnClickListener, MXEditText.OnEditTextChangeListener {

	private static final String TAG = SMSCheckActivity.class.getSimpleName();
	MXEditText phoneField;
	private MXEditText verifyCodeField;
	MXTextView sendCodeButton;
	private MXTextView nextStepButton;
	/**
	 * Message 0 is a countdown tick with the remaining seconds in arg1, and message 1 ends the
	 * countdown.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				// Set on every tick so onEditTextChange will not re-enable the send button during
				// the countdown.
				cooldownActive = true;
				sendCodeButton.setText(getString(R.string.request_verification_code_cooldown_text, msg.arg1));
			} else if (msg.what == 1) {
				resetSendCodeButton();
			}
		}
	};
	boolean cooldownActive;

	/**
	 * Called when a send fails, returns a negative code, or the countdown ends; the label goes
	 * back to the view's configured text.
	 */
	final void resetSendCodeButton() {
		sendCodeButton.setEnabled(true);
		cooldownActive = false;
		sendCodeButton.setText(sendCodeButton.getAttr().getText());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; only RESULT_OK is passed on, and other results leave this
		// screen open.
		if (Activity.RESULT_OK == resultCode) {
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		MXView view = (MXView) v;
		if ("公共-手机验证-获取验证码".equals(view.getMXId())) {
			MXHttpClient httpClient = new MXHttpClient();
			RequestParams params = new RequestParams();
			params.put("op", "send");
			params.put("telephone", phoneField.getText());
			httpClient.post("http://sms.example/index.php?g=API&m=Sms", params, new MXHttpHandler(this) {
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					MessageDialog.with(SMSCheckActivity.this).setMessage(
							getString(R.string.please_check_network)).show();
					resetSendCodeButton();
				};

				@Override
				public int onSuccess(String responseString) {
					int code = super.onSuccess(responseString);
					if (code < 0) {
						// 设置按钮可点击
						resetSendCodeButton();
					}
					return code;
				}
			});
			// The thread uses the enabled state as its stop signal: if resetSendCodeButton
			// re-enables the button after a failed send, the loop returns early and skips the
			// final reset message.
			sendCodeButton.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The label shows 60 down to 1, one second apart, then message 1 resets the
					// button after about 60 seconds.
					int i = 60;
					while (i > 0) {
						if (sendCodeButton.isEnabled()) {
							return;
						}
						try {
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = i;
							handler.sendMessage(msg);
							Thread.sleep(1000);
							i--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The reset enables the button without checking the phone field; the next text
					// change recomputes it.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
		} else if ("公共-手机验证-下一步".equals(view.getMXId())) {
			MXHttpClient httpClient = new MXHttpClient();
			RequestParams params = new RequestParams();
			params.put("op", "check");
			params.put("telephone", phoneField.getText());
			params.put("verification_code", verifyCodeField.getText());
			httpClient.post("http://sms.example/index.php?g=API&m=Sms", params, new MXHttpHandler(this) {
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					MessageDialog.with(SMSCheckActivity.this).setMessage(
							getString(R.string.please_check_network)).show();
				};

				@Override
				public int onSuccess(String responseString) {
					int code = super.onSuccess(responseString);
					// RegisterActivity is started with request code 0 so its result comes back to
					// onActivityResult.
					if (code >= 0) {
						JSONObject ret = new JSONObject();
						JSONObject params = new JSONObject();
						params.put("telephone", phoneField.getText());
						ret.put("params", params);
						Intent intent = new Intent(SMSCheckActivity.this, RegisterActivity.class);
						ret.put("page", "公共-注册");
						intent.putExtra("onclick", ret.toString());
						startActivityForResult(intent, 0);
					}
					return code;
				}
			});
		}
	}

	@Override
	public void onViewInitComplete(MXView view) {
		if ("公共-手机验证-手机号码".equals(view.getMXId())) {
			phoneField = (MXEditText) view;
			phoneField.setOnTextChangeListener(this);
		} else if ("公共-手机验证-验证码".equals(view.getMXId())) {
			verifyCodeField = (MXEditText) view;
			verifyCodeField.setOnTextChangeListener(this);
		} else if ("公共-手机验证-获取验证码".equals(view.getMXId())) {
			sendCodeButton = (MXTextView) view;
			sendCodeButton.setOnClickListener(this);
			// Both buttons start disabled, and only onEditTextChange enables them.
			sendCodeButton.setEnabled(false);
		} else if ("公共-手机验证-下一步".equals(view.getMXId())) {
			nextStepButton = (MXTextView) view;
			nextStepButton.setOnClickListener(this);
			nextStepButton.setEnabled(false);
		}
	}

	@Override
	public void onEditTextChange(MXEditText editText, String text) {
		// Both fields are read whatever view changed, so the arguments are not used.
		String telephone = phoneField.getText();
		String verifyCode = verifyCodeField.getText();
		if (!TextUtils.isEmpty(telephone)) {
			boolean valid = MXUtils.isTelephone(telephone);
			// Send needs a valid number and no cooldown, and next needs a valid number and a
			// non-empty code; a valid number with an empty code during cooldown leaves both
			// disabled.
			sendCodeButton.setEnabled(!cooldownActive && valid);
			nextStepButton.setEnabled(valid && !TextUtils.isEmpty(verifyCode));
		} else {
			sendCodeButton.setEnabled(false);
			nextStepButton.setEnabled(false);
		}
	}
}
