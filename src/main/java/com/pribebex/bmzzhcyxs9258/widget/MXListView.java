/*
 * Shows a list bound to a data source that can be an SQL query, an HTTP request description or
 * inline JSON, and hands the result to a ListAdapter as one JSON object with its rows under
 * data/content. setTreeNode adds the header and footer and builds a fresh adapter from the list
 * attributes. loadDataSrc then waits 400 ms, attaches the adapter if none is set, loads the data,
 * and resizes mapChecked to the new row count before giving jsonData to the adapter. Each
 * successful load ends by running the onload_success actions and calling loadListener.onSuccess. A
 * failed HTTP request falls back to the body cached for the same URL.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.ListAdapter;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.ListAttr;
import com.loopj.android.http.RequestParams;

public class MXListView extends MXAbsListView {
	ListView listView;
	ListAdapter adapter;

	static final String TAG = MXListView.class.getSimpleName();

	public MXListView(Context context, MXView parent) {
		super(context, parent);
		// Header and footer additions skip null views, so setTreeNode can pass whatever createItem
		// returns without checking it first.
		listView = new ListView(context) {

			@Override
			public void addFooterView(View view) {
				if (view != null)
					super.addFooterView(view);
			}

			@Override
			public void addHeaderView(View view) {
				if (view != null)
					super.addHeaderView(view);
			}

		};
		// A divider height of zero removes the line ListView draws between rows.
		listView.setDividerHeight(0);
		addView(listView);
	}

	@Override
	public void loadDataSrc() {
		if (getDataSrc() != null) {
			if (loadListener != null)
				loadListener.onStart();
			// The adapter is built here only when setTreeNode has not already made one.
			if (adapter == null)
				adapter = new ListAdapter(this, items);
			// The whole load runs on this view's message queue after 400 ms, so the SQL query and
			// the JSON parsing happen on the UI thread.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					// The adapter is attached only once; later reloads keep it and only replace
					// its JSON.
					if (listView.getAdapter() == null)
						listView.setAdapter(adapter);
					if (MXUtils.isSql(getDataSrc())) {
						Log.d(TAG, "sql=" + MXUtils.getSql(getDataSrc()));
						Cursor cursor = MXDBHelper.query(MXUtils
								.getSql(getDataSrc()));
						// The SQL branch builds the same shape the other sources use,
						// {"data":{"content":[rows]}}, where each row maps a column name to that
						// column's string value.
						JSONObject data = new JSONObject();
						JSONArray content = new JSONArray();
						jsonData = new JSONObject();
						jsonData.put("data", data);
						data.put("content", content);
						// A null cursor leaves content empty, so the list shows zero rows but the
						// load still reports success.
						if (cursor != null) {
							while (cursor.moveToNext()) {
								JSONObject row = new JSONObject();
								for (int i = 0; i < cursor.getColumnCount(); i++) {
									row.put(cursor.getColumnName(i),
											cursor.getString(i));
								}
								content.add(row);
							}
							cursor.close();
						}
						// updateMapChecked runs after jsonData is replaced, because it counts rows
						// through getData().
						updateMapChecked();
						adapter.setJson(jsonData);
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
						runActions(getAttr().getOnload_success());
						if (loadListener != null)
							loadListener.onSuccess();
					} else if (MXUtils.isHttpJson(getDataSrc())) {
						// The dialog is closed in both onSuccess and onFailure.
						showLoadingDialog();
						JSONObject json = JSON.parseObject(MXUtils
								.getHttpJson(getDataSrc()));
						String url = json.getString("url");
						String method = json.getString("method");
						// Each param value is sent in its string form; a missing params object
						// sends no parameters.
						JSONObject params = json.getJSONObject("params");
						RequestParams p = new RequestParams();
						if (params != null) {
							for (String key : params.keySet()) {
								p.put(key, params.getString(key));
							}
						}
						final MXHttpClient client = new MXHttpClient();
						MXHttpHandler handler = new MXHttpHandler(getContext()) {

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								// The cache table is looked up by the client's absolute URL. A
								// cached body is handled exactly like a fresh success, and only an
								// empty or missing entry reports failure.
								String value = MXDBHelper.getString(
										"mx_cache", "key",
										client.getAbsoluteUrl(), "value");
								if (!TextUtils.isEmpty(value)) {
									jsonData = JSON.parseObject(value);
									updateMapChecked();
									adapter.setJson(jsonData);
									adapter.notifyDataSetChanged();
									listView.invalidateViews();
									runActions(getAttr().getOnload_success());
									if (loadListener != null) {
										loadListener.onSuccess();
									}
								} else {
									if (loadListener != null)
										loadListener.onFailure();
								}
								dismissLoadingDialog();
							}

							@Override
							public int onSuccess(String content) {
								int code = super.onSuccess(content);
								// Only a non-negative code from the base handler replaces the data
								// and updates the cache; otherwise the list keeps its old rows,
								// but the dialog still closes.
								if (code >= 0) {
									jsonData = JSON.parseObject(content);
									updateMapChecked();
									adapter.setJson(jsonData);
									adapter.notifyDataSetChanged();
									runActions(getAttr().getOnload_success());
									if (loadListener != null)
										loadListener.onSuccess();
									// The raw response body is stored under the URL so that a
									// later failed request can show it.
									MXUtils.updateCache(
											client.getAbsoluteUrl(), content);
								}
								dismissLoadingDialog();
								return code;
							}
						};
						// Any method other than exactly "get", including null, is sent as a POST.
						if ("get".equals(method)) {
							client.get(MXUtils.getHttpUrl(url), p, handler);
						} else {
							client.post(MXUtils.getHttpUrl(url), p, handler);
						}
					} else if (MXUtils.isJson(getDataSrc())) {
						String str = MXUtils.getJson(getDataSrc());
						try {
							// An object that has data is used as it is. One that has json carries
							// the payload as a nested JSON string. Any other object gives an empty
							// result.
							JSONObject json = JSON.parseObject(str);
							if (json.containsKey("data")) {
								jsonData = json;
							} else if (json.containsKey("json")) {
								jsonData = JSON.parseObject(json
										.getString("json"));
							} else {
								jsonData = new JSONObject();
							}
						} catch (ClassCastException e) {
							JSONArray array = JSON.parseArray(str);
							jsonData = new JSONObject();
							jsonData.put("return", "0");
							jsonData.put("detail", "");
							JSONObject data = new JSONObject();
							data.put("content", array);
							jsonData.put("data", data);
						}
						updateMapChecked();
						adapter.setJson(jsonData);
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
						runActions(getAttr().getOnload_success());
						if (loadListener != null)
							loadListener.onSuccess();
					}
				}
			}, 400);
		}
	}

	@Override
	public void setTreeNode(TreeNode treeNode) {
		super.setTreeNode(treeNode);
		ListAttr attr = (ListAttr) getAttr();
		// The header and footer are added each time a tree node is set. The adapter is rebuilt
		// here with the list attributes, replacing any adapter loadDataSrc made earlier.
		listView.setVerticalScrollBarEnabled(attr.isScrollbar_show());
		listView.addFooterView(createItem(footerNode));
		listView.addHeaderView(createItem(headerNode));
		adapter = new ListAdapter(this, items);
		adapter.setListAttr((ListAttr) getAttr());
	}

	@Override
	public void refresh() {
		reloadDataSrc();
	}

	public void cleanSelectStates() {
		// selectNone comes from the base class. The adapter must already exist, made by
		// setTreeNode or loadDataSrc.
		selectNone();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pads mapChecked with false up to the row count of getData(), keeping preset entries. Null
	 * data counts as zero rows. For example, 3 entries and 5 rows adds keys 3 and 4; 5 entries and
	 * 3 rows drops keys 3 and 4.
	 */
	public void updateMapChecked() {
		int newsize = 0;
		if (getData() != null)
			newsize = getData().size();
		if (newsize > mapChecked.size()) {
			for (int i = mapChecked.size(); i < newsize; i++) {
				if (!mapChecked.containsKey(i))
					mapChecked.put(i, false);
			}
		} else if (newsize < mapChecked.size()) {
			for (int i = mapChecked.size() - 1; i >= newsize; i--) {
				mapChecked.remove(i);
			}
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getOptString() {
		// Delegates to the adapter, so setTreeNode or loadDataSrc must have created one first.
		return adapter.getOptString();
	}

	public int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}

	@Override
	public String getFieldString(String key) {
		// Looks up key in the whole last-loaded response, not in a single row.
		return MXUtils.getStringFromJson(jsonData, key);
	}
}
