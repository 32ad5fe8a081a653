/*
 * Shows a pull-to-refresh list whose rows come from an SQL query, an HTTP request description or
 * inline JSON, each turned into a JSON object with its rows under data/content. Pulling down runs
 * the onstart actions and reloads from scratch, as refresh does. Pulling up calls loadData(false),
 * which for HTTP appends the next response's rows to the existing array. loadDataSrc must run
 * before any load, since it creates the adapter that the load paths write into. Successful HTTP
 * bodies are cached by absolute URL and replayed when a later request fails.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.pribebex.bmzzhcyxs9258.ListAdapter;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.DynaListAttr;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MXPullList extends MXAbsListView {
	PullToRefreshListView pullListView;
	ListAdapter adapter;

	public MXPullList(Context context, MXView parent) {
		super(context, parent);
		pullListView = new PullToRefreshListView(context);
		pullListView.setDividerPadding(0);
		// Both pull directions are on by default; setTreeNode turns pulling off when pull_refresh
		// is false.
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				runActions(getAttr().getOnstart());
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		addView(pullListView);
	}

	@Override
	public void loadDataSrc() {
		if (getDataSrc() != null) {
			// A new adapter is made on every call, so old rows and any appended pages are dropped
			// before the first load.
			adapter = new ListAdapter(this, items);
			pullListView.setAdapter(adapter);
			refresh();
		}
	}

	@Override
	public void setTreeNode(TreeNode treeNode) {
		super.setTreeNode(treeNode);
		DynaListAttr attr = (DynaListAttr) getAttr();
		if (!attr.isPull_refresh())
			pullListView.setMode(Mode.DISABLED);
		pullListView.setVerticalScrollBarEnabled(attr.isScrollbar_show());
		pullListView.addFooterView(createItem(footerNode));
		pullListView.addHeaderView(createItem(headerNode));
	}

	@Override
	public void refresh() {
		loadData(true);
	}

	private void loadData(final boolean refresh) {
		// resetDataSrc is called on every load, including an append, before the source type is
		// tested.
		resetDataSrc();
		if (MXUtils.isSql(getDataSrc())) {
			if (loadListener != null)
				loadListener.onStart();
			// Only a full reload puts the view into the refreshing state here; onRefreshComplete
			// below ends it.
			if (refresh)
				pullListView.setRefreshing();
			Cursor cursor = MXDBHelper
					.query(MXUtils.getSql(getDataSrc()));
			// SQL results always replace the data, even on a pull-up. Each row maps a column name
			// to its string value under data/content.
			JSONObject data = new JSONObject();
			JSONArray content = new JSONArray();
			jsonData = new JSONObject();
			jsonData.put("data", data);
			data.put("content", content);
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				content.add(row);
			}
			cursor.close();
			adapter.setJson(jsonData);
			// The adapter is notified 300 ms later, while onRefreshComplete and onSuccess run at
			// once, so listeners hear of success before the rows are redrawn.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 300);
			pullListView.invalidateViews();
			pullListView.onRefreshComplete();
			if (loadListener != null) {
				loadListener.onSuccess();
			}
		} else if (MXUtils.isHttpJson(getDataSrc())) {
			if (loadListener != null)
				loadListener.onStart();
			if (refresh) {
				pullListView.setRefreshing();
			}
			JSONObject json = JSON.parseObject(MXUtils
					.getHttpJson(getDataSrc()));
			String url = json.getString("url");
			String method = json.getString("method");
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
					pullListView.onRefreshComplete();
					if (loadListener != null) {
						loadListener.onFailure();
					}
					String value = MXDBHelper
							.getString("mx_cache", "key",
									client.getAbsoluteUrl(), "value");
					if (!TextUtils.isEmpty(value)) {
						if (loadListener != null)
							loadListener.onStart();
						jsonData = JSON.parseObject(value);
						adapter.setJson(jsonData);
						postDelayed(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						}, 300);
						pullListView.invalidateViews();
						runActions(getAttr().getOnload_success());
						if (loadListener != null)
							loadListener.onSuccess();
					}
				}

				@Override
				public int onSuccess(String content) {
					int code = super.onSuccess(content);
					if (code >= 0) {
						// When appending, the new data/content rows are added in place to the
						// existing array, so jsonData keeps the other fields of the first
						// response. A response without data/content adds nothing; with no rows
						// yet, the new response is taken whole.
						if (!refresh && jsonData != null) {
							// For example, with 20 rows held and a page of 10, arr ends with 30
							// rows, and adapter.setJson then receives the same jsonData object.
							JSONArray arr = (JSONArray) MXUtils
									.getObjectFromJson(jsonData,
											"data/content");
							JSONArray other = (JSONArray) MXUtils
									.getObjectFromJson(JSON.parse(content),
											"data/content");
							if (arr == null) {
								jsonData = JSON.parseObject(content);
							} else if (other != null) {
								arr.addAll(other);
							}
						} else {
							jsonData = JSON.parseObject(content);
						}
						adapter.setJson(jsonData);
						postDelayed(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						}, 300);
						pullListView.onRefreshComplete();
						runActions(getAttr().getOnload_success());
						if (loadListener != null)
							loadListener.onSuccess();
						// The cache keeps one row per URL: the old row is deleted, with the URL
						// SQL-quoted, before the new body is inserted. Only this response's own
						// body is stored, not the merged rows, so a replay after paging shows just
						// the last page.
						MXDBHelper.delete("mx_cache",
								"key=" + DatabaseUtils.sqlEscapeString(String.valueOf(client.getAbsoluteUrl())));
						ContentValues values = new ContentValues();
						values.put("key", client.getAbsoluteUrl());
						values.put("value", content);
						MXDBHelper.insert("mx_cache", values);
					}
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
			if (loadListener != null)
				loadListener.onStart();
			if (refresh) {
				pullListView.setRefreshing();
			}
			// Inline JSON here must be an object whose json field holds the payload as a string;
			// that string, parsed, becomes jsonData.
			jsonData = JSON.parseObject(JSON.parseObject(
					MXUtils.getJson(getDataSrc())).getString("json"));
			adapter.setJson(jsonData);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 300);
			pullListView.invalidateViews();
			pullListView.onRefreshComplete();
			runActions(getAttr().getOnload_success());
			if (loadListener != null) {
				loadListener.onSuccess();
			}
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	public ArrayList getCheckedArray() {
		// Copies mapChecked's values in the map's iteration order. The list holds only the stored
		// values, with no row keys.
		ArrayList checkedArray = new ArrayList<>();
		for (Object checked : mapChecked.values()) {
			checkedArray.add(checked);
		}
		return checkedArray;
	}

	@Override
	public String getFieldString(String key) {
		return MXUtils.getStringFromJson(jsonData, key);
	}

	public int getFirstVisiblePosition() {
		return pullListView.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return pullListView.getLastVisiblePosition();
	}

	@Override
	public MXView createItem(TreeNode treeNode) {
		// Returns null for an absent header or footer node.
		if (treeNode == null)
			return null;
		MXView itemView = new MXView(getContext(), this);
		itemView.setTreeNode(treeNode);
		List list = treeNode.getChildren();
		if (list != null) {
			for (Object obj : list) {
				TreeNode node = (TreeNode) obj;
				itemView.addView(node);
			}
		}
		// The children are added through addView(TreeNode) before the view is sized to the node's
		// width and height.
		itemView.setLayoutParams(new PLA_AbsListView.LayoutParams(treeNode.getAttr().getWidth(),
				treeNode.getAttr().getHeight()));
		return itemView;
	}
}
