package com.pribebex.bmzzhcyxs9258.widget;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.library.attr.FormAttr;
import com.pribebex.library.widget.LoadingDialog;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Set;

public class MXForm extends MXView {
	/**
	 * Set at the end of submit and cleared by the first doSubmit that posts, so one submit sends
	 * at most one request.
	 */
	private boolean submitting;
	public MXForm(Context context, MXView parent) {
		super(context, parent);
	}

	int uploadsPending;// image uploads of the current submit not yet finished
	final void doSubmit(final String url,final RequestParams params){
		// Posts only when no upload is pending and a submit is armed.
		if(uploadsPending == 0 && submitting){
			submitting = false;
			final LoadingDialog dialog = new LoadingDialog(getContext());
			dialog.setMessage(R.string.submitting).show();
			new MXHttpClient().post(url, params, new MXHttpHandler(getContext()) {
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					dialog.dismiss();
					MessageDialog.create(MXForm.this.getContext()).setMessage(MXForm.this.getContext().getString(R.string.submit_failure_2)).show();
					// On failure, the form_ fields are kept, prefix included, as JSON in
					// mx_form_offline, together with the url and the table name.
					ContentValues values = new ContentValues();
					JSONObject jsonObject = new JSONObject();
					for (String key : (Set<String>) params.keySet()) {
						if(key.startsWith("form_")){
							jsonObject.put(key, params.get(key));
						}
					}
					values.put("url", url);
					values.put("tablename", MXForm.this.getMXId());
					values.put("data", jsonObject.toString());
					MXDBHelper.insert("mx_form_offline", values);
				};
				@Override
				public int onSuccess(String response) {
					int state = super.onSuccess(response);
					// Only a non-negative state counts as a server reply; its "return" field must
					// be 0 for success.
					if(state>=0){
						dialog.dismiss();
						JSONObject jsonObject = JSON.parseObject(response);
						if(jsonObject.getIntValue("return") != 0){
							MessageDialog.create(MXForm.this.getContext()).setMessage(MXForm.this.getContext().getString(R.string.submit_failure_1)).show();
						}else{
							MessageDialog.create(MXForm.this.getContext()).setMessage(MXForm.this.getContext().getString(R.string.submit_successful)).show();
							//save submitted data to local database for query
							ContentValues values = new ContentValues();
							// On success, a row goes into the table named by getMXId, with the
							// "form_" prefix stripped to match the columns created in submit.
							for (String key : (Set<String>) params.keySet()) {
								if(key.startsWith("form_")){
									values.put(key.substring("form_".length()), params.get(key));
								}
							}
							MXDBHelper.insert(MXForm.this.getMXId(), values);
						}
					}
					return state;
				};
			});
		}
	}
	public void reset(){
		List<MXView> mxViews = findChildListByMXTag("input");
		for (MXView mxView : mxViews) {
			((MXEditText) mxView).reset();
		}
		mxViews = findChildListByMXTag("checkbox");
		for (MXView mxView : mxViews) {
			((MXCheckBox) mxView).reset();
		}
	}
	 /** 提交数据 **/
	public void submit() {
		final FormAttr attr = (FormAttr) getAttr();
		final RequestParams params = new RequestParams();
		final String addr = attr.getAddr();
		// Seconds since the epoch.
		params.put("form_createtime", String.valueOf(System.currentTimeMillis() / 1000));//创建时间
		params.put("form_catid", getString("form_catid"));
		params.put("form_parent_id", getString("form_parent_id"));
		// "-1" when no dept_id is stored.
		params.put("form_dept_id", PreferenceUtils.getString("dept_id", "-1"));
		params.put("form_topic_id", getString("form_topic_id"));
		params.put("form_item_id", getString("form_item_id"));
		List<MXView> mxViews = findChildListHasName();
		uploadsPending = 0;
		for (final MXView view : mxViews) {
			if(view instanceof MXImageUploader){
				// The field holds the local path until the upload replaces it with the server
				// filepath.
				String data = ((MXImageUploader) view).getImagePath();
				params.put("form_" + view.getAttr().getName(), data);
				if(!TextUtils.isEmpty(data)) {
					uploadsPending++;
					MXUtils.upload(getContext(), getString("catid"), data, new Handler(){
						@Override
						public void dispatchMessage(Message msg) {
							switch (msg.what) {
							case 1:// 上传完成
								Bundle bundle = msg.getData();
								int state = bundle.getInt("statusCode");
								String response = bundle.getString("content");
								// Only HTTP 200 completes the upload; any other status leaves
								// it pending, so the form is not posted.
								if(state == 200){
									JSONObject result = JSON.parseObject(response);
									String filepath = result.getJSONObject("data").getString("filepath");
									params.put("form_" + view.getAttr().getName(), filepath);
									uploadsPending--;
									doSubmit(addr, params);
								}
								break;
							default:
								break;
							}
							
						}});
				}
			}else{
				if(view.validate()){
					params.put("form_" + view.getAttr().getName(), view.getData().toString());// 获得表单内的数据
				}else{
					// A failed validation abandons the submit. Uploads already started still call
					// doSubmit, but submitting is still false, so nothing is posted.
					return;
				}
			}
		}
		
		// create sql for form
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(String.valueOf(getMXId())) + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// Each column is a params key minus "form_", e.g. "form_catid" becomes "catid", so every
		// key needs that prefix. An existing table keeps its original columns.
		int count = 0;
		for (String key : (Set<String>) params.keySet()) {
			if(count > 0){
				sql.append(", ");
			}
			sql.append(quoteIdentifier(key.substring("form_".length())) + " TEXT");
			count ++;
		}
		sql.append(");");
		MXDBHelper.execSQL(sql.toString());
		submitting = true;
		doSubmit(addr, params);
	}

	/**
	 * SQL double-quoted identifier with embedded quotes doubled, e.g. a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
