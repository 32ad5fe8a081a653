/*
 * Shows a pull-to-refresh, multi-column waterfall list whose rows come from one of three
 * data-source kinds: a local SQL query, an HTTP request described as JSON, or inline JSON.
 * loadDataSrc builds the WaterfallAdapter and, after a short delay, attaches it and calls refresh,
 * which resets the page to 1 and reloads. Every path leaves the rows in jsonData under
 * data/content, hands jsonData to the adapter, notifies listeners and ends the pull animation.
 * Pull-up loads append to the existing rows, while refreshes replace them. A failed HTTP load
 * falls back to a cached response or a query on the local product table.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pullwaterfall.library.PullWaterfall;
import com.handmark.pullwaterfall.library.PullWaterfallBase;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.WaterfallAdapter;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.ListAttr;
import com.pribebex.library.attr.WaterfallAttr;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXWaterfall extends MXAbsListView {

	// 下拉刷新
	PullWaterfall pullWaterfall;

	/**
	 * Stays null until loadDataSrc runs with a non-null data source, so the adapter-based methods
	 * need that call first.
	 */
	WaterfallAdapter adapter;
	
	private static final String TAG = MXWaterfall.class.getSimpleName();

	public MXWaterfall(Context context, MXView parent) {
		super(context, parent);

		pullWaterfall = new PullWaterfall(context);
		pullWaterfall.setDividerPadding(0);
		pullWaterfall.setMode(PullWaterfallBase.Mode.BOTH);
		pullWaterfall
				.setOnRefreshListener(new PullWaterfallBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullWaterfallBase pullWaterfallBase) {
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullWaterfallBase pullWaterfallBase) {
						loadData(false);
					}
				});
		addView(pullWaterfall);
	}

	/**
	 * isRefresh decides whether HTTP results replace jsonData (true) or are appended to its
	 * data/content rows (false). The SQL and inline-JSON paths always replace.
	 */
	private void loadData(boolean isRefresh) {
		resetDataSrc();
		if (MXUtils.isSql(getDataSrc())) {
			if (loadListener != null)
				loadListener.onStart();

			if (isRefresh)
				pullWaterfall.setRefreshing();

			Cursor c = MXDBHelper.query(MXUtils.getSql(getDataSrc()));

			// Builds the same data/content envelope that HTTP responses use, so the adapter and
			// getFieldString read every source the same way. Each column value is stored as a
			// string.
			JSONObject data = new JSONObject();
			JSONArray content = new JSONArray();
			jsonData = new JSONObject();
			jsonData.put("data", data);
			data.put("content", content);
			while (c.moveToNext()) {
				JSONObject item = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					item.put(c.getColumnName(i), c.getString(i));
				}
				content.add(item);
			}
			c.close();

			adapter.setJson(jsonData);
			if (loadListener != null)
				loadListener.onSuccess();

			adapter.notifyDataSetChanged();

			pullWaterfall.onRefreshComplete();

		} else if (MXUtils.isHttpJson(getDataSrc())) {

			Log.d(TAG,"getDataSrc()="+getDataSrc());
			if (loadListener != null)
				loadListener.onStart();

			if (isRefresh)
				pullWaterfall.setRefreshing();

			JSONObject httpJson = JSON.parseObject(MXUtils
					.getHttpJson(getDataSrc()));

			String url = httpJson.getString("url");
			String method = httpJson.getString("method");
			JSONObject json = httpJson.getJSONObject("params");
			RequestParams requestParams = new RequestParams();
			
			// Every parameter value is sent as a string, whatever its JSON type.
			if (json != null) {
				for (String key : json.keySet()) {
					requestParams.put(key, json.getString(key));
				}
			}
			
			final MXHttpClient client = new MXHttpClient();
			MXHttpHandler handler = new MXHttpHandler(getContext()) {

				@Override
				public int onSuccess(String response) {
					int code = super.onSuccess(response);

					// 封装json到adapter
					JSONObject jsonContainer = JSON.parseObject(response);
					// Rows are taken only when "data" is present, is not an empty array or empty
					// text, and the base handler returned a non-negative code. Otherwise the list
					// keeps its old rows and only the pull animation stops.
					if (jsonContainer.getString("data") != null
							&& !jsonContainer.getString("data").equals("[]")
							&& !jsonContainer.getString("data").equals("")
							&& code >= 0) {

						// Paging: the new page's data/content rows are added to the array already
						// inside jsonData, so the adapter sees the whole list.
						if (!isRefresh && jsonData != null) {
							JSONArray currentRows = (JSONArray) MXUtils
									.getObjectFromJson(jsonData, "data/content");
							JSONArray newRows = (JSONArray) MXUtils
									.getObjectFromJson(JSON.parse(response),
											"data/content");
							if (newRows != null) {
								currentRows.addAll(newRows);
							}
						} else {
							jsonData = JSON.parseObject(response);
						}
						adapter.setJson(jsonData);
						runActions(getAttr().getOnload_success());
						if (loadListener != null) {
							loadListener.onSuccess();
						}

						// cache to mx_cache db
						MXUtils.updateCache(client.getAbsoluteUrl(), response);
						adapter.notifyDataSetChanged();
					}

					pullWaterfall.onRefreshComplete();

					return code;
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);

					String msg = null;
					// The cache key is rebuilt from the request URL plus this map, so the added
					// page_size entry must match how the entry was stored.
					Map map = new HashMap();
					if (!client.getAbsoluteUrl().contains(
							"index.php?g=API&m=GetProductListByCatePath")) {
						map.put("page_size", "16888");
					}
					msg = MXDBHelper.getString("mx_cache", "key",
							client.getAbsoluteUrl(map), "value");
					if (TextUtils.isEmpty(msg)
							&& client.getAbsoluteUrl().contains(
									"index.php?g=API&m=GetProductListByCatePath")) {
						RequestParams rp = client.getParams();
						// Parsing defaults to page 1 and 10 rows when the parameter is missing or
						// not a number. For example, page 3 with page_size 10 gives "limit 20,10".
						int page = 1;
						try {
							page = Integer.parseInt(rp.get("page"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						int page_size = 10; // 默认参数
						try {
							page_size = Integer.parseInt(rp.get("page_size"));
						} catch (Exception e) {
						}
						String dept_id = rp.get("dept_id");
						String cat_id = rp.get("cat_id");
						String where = rp.get("where");
						String order = rp.get("order");
						if (!TextUtils.isEmpty(order)) {
							order = " order by " + order;
						} else {
							order = "";
						}
						String sql = "";
						if (!TextUtils.isEmpty(where)) {
							where = where.replaceAll("\\\"", "\"");
							sql = "select * from product where dept_id="
									+ dept_id + " and " + where + order
									+ " limit " + (page - 1) * page_size + ","
									+ page_size;
						} else {
							sql = "select * from product where dept_id="
									+ dept_id + " and catid=" + cat_id + order
									+ " limit " + (page - 1) * page_size + ","
									+ page_size;
						}

						Log.d("TEST", "sql=" + sql);
						Cursor c = MXDBHelper.query(sql);
						if (c != null) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("return", "0");
							jsonObject.put("detail", "");

							// "total" is the number of rows in this page's cursor, not in the
							// whole table.
							JSONObject data = new JSONObject();
							jsonObject.put("data", data);
							data.put("total", c.getCount());

							JSONArray array = new JSONArray();
							data.put("content", array);
							while (c.moveToNext()) {
								JSONObject object = new JSONObject();
								for (String columnName : c.getColumnNames()) {
									object.put(columnName,
											c.getString(c
													.getColumnIndex(columnName)));
								}
								array.add(object);
							}

							c.close();

							msg = jsonObject.toString();
						}
					}
					// Cached or locally built text is merged with the same append-or-replace rule
					// as a successful response.
					if (!TextUtils.isEmpty(msg)) {

						if (!isRefresh && jsonData != null) {
							JSONArray currentRows = (JSONArray) MXUtils
									.getObjectFromJson(jsonData, "data/content");
							JSONArray newRows = (JSONArray) MXUtils
									.getObjectFromJson(JSON.parse(msg),
											"data/content");
							if (newRows != null) {
								currentRows.addAll(newRows);
							}
						} else {
							jsonData = JSON.parseObject(msg);
						}
						adapter.setJson(jsonData);
						runActions(getAttr().getOnload_success());
						if (loadListener != null) {
							loadListener.onSuccess();
						}
					} else {
						if (loadListener != null) {
							loadListener.onFailure();
						}
					}
					
					// The list is redrawn and the pull animation is stopped even when both
					// fallbacks found nothing.
					adapter.notifyDataSetChanged();
					pullWaterfall.onRefreshComplete();
				}
			};

			if ("get".equals(method)) {
				client.get(MXUtils.getHttpUrl(url), requestParams, handler);
			} else {
				client.post(MXUtils.getHttpUrl(url), requestParams, handler);
			}
			Log.d(TAG, "params="+requestParams.toString());
		} else if (MXUtils.isJson(getDataSrc())) {
			if (loadListener != null)
				loadListener.onStart();

			if (isRefresh)
				pullWaterfall.setRefreshing();

			String json = MXUtils.getJson(getDataSrc());

			try {
				// json有可能为列表文本，ClassCastException异常，再用JSON.parseArray
				JSONObject jsonObject = JSON.parseObject(json);
				jsonData = JSON.parseObject(jsonObject.getString("json"));
			} catch (ClassCastException e) {
				JSONArray jsonArray = JSON.parseArray(json);
				// A bare array is wrapped into the return/detail/data/content envelope so later
				// code can read it like a server response.
				jsonData = new JSONObject();
				jsonData.put("return", "0");
				jsonData.put("detail", "");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("content", jsonArray);
				jsonData.put("data", jsonObject);
			}
			adapter.setJson(jsonData);
			runActions(getAttr().getOnload_success());
			if (loadListener != null)
				loadListener.onSuccess();

			adapter.notifyDataSetChanged();
			pullWaterfall.onRefreshComplete();
		}

	}

	/**
	 * Clears the selection and redraws the list so the check marks disappear.
	 */
	public void cleanSelectStates() {
		selectNone();
		adapter.notifyDataSetChanged();
	}

	@Override
	public MXView createItem(TreeNode node) {
		if (node == null)
			return null;
		MXView child = new MXView(getContext(), this);
		child.setTreeNode(node);
		List<TreeNode> children = node.getChildren();
		if (children != null) {
			for (TreeNode c : children) {
				child.addView(c);
			}
		}
		child.setLayoutParams(new PLA_AbsListView.LayoutParams(node
				.getAttr().getWidth(), node.getAttr()
				.getHeight()));
		return child;
	}

	@Override
	public WaterfallAdapter getAdapter() {
		return adapter;
	}

	public ArrayList getCheckedArray() {
		// The order of the flags follows the iteration order of the adapter's checked map.
		ArrayList selected = new ArrayList<Boolean>();
		Collection<Boolean> values = adapter.getMapChecked().values();
		for (boolean value : values) {
			selected.add(value);
		}

		return selected;
	}

	@Override
	public String getFieldString(String key) {
		return MXUtils.getStringFromJson(jsonData, key);
	}

	public int getFirstVisiblePosition() {
		return pullWaterfall.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return pullWaterfall.getLastVisiblePosition();
	}

	@Override
	public void loadDataSrc() {
		if (getDataSrc() != null) {
			// 设置Adapter
			adapter = new WaterfallAdapter(this, items);
			adapter.setListAttr((ListAttr) getAttr());

			// The adapter is attached and the first load started 400 ms later, on the view's
			// message queue.
			postDelayed(new Runnable() {
				public void run() {
					pullWaterfall.setAdapter(adapter);
					refresh();
				}
			}, 400);
		}
	}

	@Override
	public void refresh() {
		// Resets paging before a full reload, so a refresh always starts again from the first
		// page.
		put("page", 1);
		loadData(true);
	}

	@Override
	public void setTreeNode(TreeNode node) {
		super.setTreeNode(node);

		WaterfallAttr waterfallAttr = (WaterfallAttr) getAttr();

		// Pulling stays enabled in both directions unless the attributes turn it off.
		if (!waterfallAttr.isPull_refresh()) {
			pullWaterfall.setMode(PullWaterfallBase.Mode.DISABLED);
		}

		pullWaterfall.setVerticalScrollBarEnabled(waterfallAttr
				.isScrollbar_show());

		// The header and footer come from headerNode and footerNode through createItem.
		pullWaterfall.addFooterView(createItem(footerNode));
		pullWaterfall.addHeaderView(createItem(headerNode));
		// A column count of zero or less is treated as one column.
		pullWaterfall
				.setColumnNumber(waterfallAttr.getColumns() > 0 ? waterfallAttr
						.getColumns() : 1);
	}

}
