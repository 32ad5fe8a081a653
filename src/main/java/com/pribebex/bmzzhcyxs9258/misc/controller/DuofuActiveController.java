/*
 * Adds an activation dialog to a screen. bindViews registers this controller under a fixed view id
 * and builds the dialog, onViewInitComplete attaches the click listener to the matching view, and
 * onClick shows the dialog only while no "activated" preference is stored. The confirm button
 * posts to the server and compares the returned data.value with the typed code. On a match it
 * stores the code, reports success and asks the activity to reload its data source.
 */
package com.pribebex.bmzzhcyxs9258.misc.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;

import java.util.Map;

public class DuofuActiveController extends Controller implements View.OnClickListener, MXActivity.ActivityListener {

	private AlertDialog dialog;

	EditText input;

	@Override
	public void bindViews(final MXActivity activity, Map views) {
		// The same id string is matched again in onClick and onViewInitComplete, so all three must
		// change together.
		views.put("多福-激活程序-激活", this);

		activity.addActivityListener(this);

		input = new EditText(activity);
		input.setHint("请输入权限码");

		// The dialog is built once in bindViews and reused; onClick clears the input before each
		// show.
		dialog = new AlertDialog.Builder(activity)
				.setTitle("激活")
				.setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String privilegeCode = input.getText().toString();
						// An empty code stops here, before any request is sent.
						if (TextUtils.isEmpty(privilegeCode)) {
							MessageDialog.create(activity).setMessage("请输入权限码").show();
							return;
						}
						new MXHttpClient().post(
								"index.php?g=API&m=GetDuofuCode", new MXHttpHandler(activity) {

									@Override
									public void onFailure(Throwable e) {
										super.onFailure(e);
										MessageDialog.create(activity).setMessage("激活失败！请检查网络").show();
									}

									@Override
									public int onSuccess(String data) {
										int code = super.onSuccess(data);
										// Only non-negative codes from the base handler are
										// parsed. A missing data object throws and shows the
										// generic failure, while a missing value is treated as a
										// mismatch.
										if (code >= 0) {
											try {
												final String value = JSON.parseObject(data).getJSONObject("data")
														.getString("value");
												if (privilegeCode.equals(value)) {
													// Once this value is stored, onClick no longer opens
													// the dialog.
													PreferenceUtils.save("activated", value);
													MessageDialog.create(activity).setMessage("激活成功").show();
													activity.invalidateDataSrc();
												} else {
													Log.d("TEST", "privilege code mismatch");
													MessageDialog.create(activity).setMessage("激活失败！权限码错误")
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
												MessageDialog.create(activity).setMessage("激活失败！").show();
											}
										}
										return code;
									}
								});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void onActivityAnimEnd() {

	}

	@Override
	public void onActivityAnimStart() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View v) {
		if ("多福-激活程序-激活".equals(((MXView) v).getMXId())) {
			String activated = PreferenceUtils.getString("activated");
			if (TextUtils.isEmpty(activated)) {
				input.setText("");
				dialog.show();
			}
		}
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

	@Override
	public void onViewInitComplete(MXView v) {
		if ("多福-激活程序-激活".equals(v.getMXId())) {
			v.setOnClickListener(this);
		}
	}

}
