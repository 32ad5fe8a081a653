/*
 * Resends forms saved while offline once a connectivity broadcast reports a connection. It reads
 * every row of mx_form_offline and posts each stored form to its saved URL. The static sending set
 * is shared across receiver instances and holds the ids of posts still in flight, so repeated
 * broadcasts skip them until a handler removes the id. When the server confirms, the offline row
 * is deleted and the form fields are copied into the table named by the row.
 */
package com.pribebex.bmzzhcyxs9258;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashSet;
import java.util.Set;

public class MXReceiver extends BroadcastReceiver {
	private static final String logTag = MXReceiver.class.getSimpleName();
	/** Ids of the offline forms being resent, so a second broadcast does not send them again. */
	private static final Set<Integer> sending = new HashSet<Integer>();
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Broadcasts other than connectivity changes are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			boolean noConnectivity =
				intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
			Log.d(logTag, "noConnectivity=" + noConnectivity);
			
			if (!noConnectivity) {
				// Resend the forms that were stored while offline
				Cursor cursor = MXDBHelper.query("mx_form_offline", null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final int id = cursor.getInt(cursor.getColumnIndex("id"));
						// add returns false when the id is already in flight, so that row is not
						// posted twice.
						if (!sending.add(id)) {
							continue;
						}
						String url = cursor.getString(cursor.getColumnIndex("url"));
						final String tableName = cursor.getString(cursor.getColumnIndex("tablename"));
						JSONObject dataObj = JSONObject.parseObject(cursor.getString(cursor.getColumnIndex("data")));
						
						final RequestParams params = new RequestParams();
						for (String key : dataObj.keySet()) {
							params.put(key, dataObj.getString(key));
						}
						// Creation time is set in seconds at resend time, e.g. 1234567 ms becomes
						// 1234; its "form_" prefix also makes it a stored column.
						params.put("form_createtime", String.valueOf(System.currentTimeMillis() / 1000l));
						
						// A fresh client per form keeps each request's last-URL and params state
						// separate.
						MXHttpClient client = new MXHttpClient();
						client.post(url, params, new MXHttpHandler(context) {
							@Override
							public void onFailure(Throwable t) {
								// Releasing the id lets the next connectivity broadcast retry this
								// row.
								sending.remove(id);
								super.onFailure(t);
							};
							
							@Override
							public int onSuccess(String content) {
								sending.remove(id);
								// The base handler shows any error dialog and returns the code
								// before the body is parsed again for data.
								int return_code = super.onSuccess(content);
								if (return_code >= 0) {
									JSONObject response = JSON.parseObject(content);
									// Only return 0 with data.result of at least 1 counts as
									// delivered; otherwise the row stays for a later retry.
									if (response.getIntValue("return") == 0) {
										JSONObject data = response.getJSONObject("data");
										int result = data.getIntValue("result");
										if (result >= 1) {
											MXDBHelper.delete("mx_form_offline", "id=" + id);
											
											// Store the sent form fields locally without their "form_" prefix
											ContentValues values = new ContentValues();
											for (String key : params.keySet()) {
												if (key.startsWith("form_")) {
													// For example, "form_name" is stored as "name"; keys
													// without the prefix, including the signing fields
													// the client added, are dropped.
													values.put(key.substring("form_".length()), params.get(key));
												}
											}
											MXDBHelper.insert(tableName, values);
										}
									}
								}
								return return_code;
							};
						});
					}
					// Closing here is valid because the async handlers use only the captured id,
					// table name and params, not the cursor.
					cursor.close();
				}
			}
		}
	}
	
}
