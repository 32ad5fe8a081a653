/*
 * Drives a shopping cart screen: it registers for the cart's select-all box, delete, submit,
 * total, list and page-parameter views, then keeps each one as it finishes in onViewInitComplete
 * and hooks listeners onto it. Row quantities changed by the plus, minus and editable quantity
 * controls are written to the mx_cart table through saveNumber, and refreshTotal recomputes the
 * sum of price times number over checked rows. Deleting removes the checked rows from mx_cart and
 * invalidates the list's data source; onDbChanged does the same whenever mx_cart changes.
 * Submitting packs the checked rows into an items array and opens the order form page, or sends
 * the user to login first when nobody is signed in.
 */
package com.pribebex.bmzzhcyxs9258.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.ListAdapter;
import com.pribebex.bmzzhcyxs9258.LoginActivity;
import com.pribebex.bmzzhcyxs9258.MXAbsListAdapter.OnGetViewListener;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.MXActivity.ActivityListener;
import com.pribebex.bmzzhcyxs9258.MXTabActivity;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXAbsListView.LoadListener;
import com.pribebex.bmzzhcyxs9258.widget.MXAbsListView.OnCheckedChangedListener;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox.OnCheckedChangeListener;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText.OnFocusChangeListener;
import com.pribebex.bmzzhcyxs9258.widget.MXListView;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 购物车
 */
public class CartController extends Controller implements OnClickListener, OnGetViewListener, ActivityListener {

	/**
	 * Set when the cart list view finishes initialising; refreshTotal treats a null listAdapter as
	 * the list not being ready yet.
	 */
	MXListView cartList;
	ListAdapter listAdapter;
	private MXCheckBox checkAllBox;
	private MXTextView deleteView;
	private MXTextView submitView;
	private MXTextView totalView;
	/**
	 * Parsed from the page-parameter view's text; each of its keys is copied into the params sent
	 * to the order form page.
	 */
	private JSONObject pageParams; // 页面参数
	/**
	 * Time of the last accepted click, used by onClick to drop clicks that come within 300 ms of
	 * it.
	 */
	private long lastClickTime = 0;

	@Override
	public void bindViews(MXActivity activity, Map viewControllers) {
		// Each ID maps to this controller so those views reach onViewInitComplete here; the plus,
		// minus and quantity controls are not listed and are wired per row in onGetView instead.
		viewControllers.put("公共-购物车-全选", this);
		viewControllers.put("公共-购物车-删除", this);
		viewControllers.put("公共-购物车-提交", this);
		viewControllers.put("公共-购物车-总价", this);
		viewControllers.put("公共-购物车-购物车", this);
		viewControllers.put("公共-购物车-页面参数", this);
		// Registers this controller with the activity for its listener callbacks.
		activity.addActivityListener(this);
	}

	@Override
	public String getName() {
		return "公共-购物车";
	}

	@Override
	public void onActivityAnimEnd() {}

	@Override
	public void onActivityAnimStart() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onClick(View v) {
		// A second tap 150 ms after an accepted one is ignored; the timestamp moves only when a
		// click is accepted, so steady taps every 200 ms run every other one.
		if (System.currentTimeMillis() - lastClickTime < 300) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		MXView view = (MXView) v;
		if ("公共-购物车-删除".equals(view.getMXId())) {
			// Builds a WHERE clause such as cart_id='7' or cart_id='9' from every checked row;
			// sqlEscapeString quotes each id so it is matched as a literal.
			StringBuffer cartIdList = new StringBuffer();
			// Keys of the checked map are row positions and values are their checked flags.
			for (int i : (Set<Integer>) cartList.getMapChecked().keySet()) {
				if ((Boolean) cartList.getMapChecked().get(i)) {
					if (cartIdList.length() > 0) {
						cartIdList.append(" or ");
					}
					cartIdList.append("cart_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartList.getData(i).getString("cart_id"))));
				}
			}
			// When nothing is checked no delete runs, but the select-all box is still cleared
			// below.
			if (!TextUtils.isEmpty(cartIdList)) {
				MXDBHelper.delete("mx_cart", cartIdList.toString());
				// The checked flags are dropped before the reload, as their keys are row positions
				// that no longer match once rows are removed.
				cartList.getMapChecked().clear();
				cartList.invalidateDataSrc();
			}
			if (checkAllBox != null) {
				checkAllBox.setChecked(false);
			}
		} else if ("公共-购物车-提交".equals(view.getMXId())) {
			// onclick names the page to open and carries params, which start as a copy of
			// pageParams and then get the computed fields.
			JSONObject onclick = new JSONObject();
			onclick.put("page", "公共-填写订单");
			JSONObject params = new JSONObject();
			if (pageParams != null) {
				for (String key : pageParams.keySet()) {
					params.put(key, pageParams.get(key));
				}
			}
			// params is attached before it is filled; the later puts still appear in onclick
			// because the same object is referenced.
			onclick.put("params", params);
			// Both amounts take the formatted text of the total view, so a total of 1200 may
			// arrive as "1,200" rather than a number.
			params.put("amount", totalView.getText());
			params.put("order_amount", totalView.getText());
			JSONArray items = new JSONArray();
			params.put("items", items);
			// Only rows whose flag is present and true become items; an item's price is the line
			// total, e.g. unit price 2.5 times number 4 gives 10.0, while product_price keeps 2.5.
			for (int i = 0; i < cartList.getData().size(); i++) {
				if (cartList.getMapChecked().get(i) != null && (Boolean) cartList.getMapChecked().get(i)) {
					JSONObject item = new JSONObject();
					String cart_id = cartList.getData(i).getString("cart_id");
					String pro_id = cartList.getData(i).getString("id");
					String cat_id = cartList.getData(i).getString("catid");
					double price = cartList.getData(i).getDoubleValue("price");
					String module = cartList.getData(i).getString("module");
					String product_name = cartList.getData(i).getString("title");
					String product_thumb = cartList.getData(i).getString("thumb");
					double number = cartList.getData(i).getDoubleValue("number");
					String data_module = cartList.getData(i).getString("data_module");
					item.put("cart_id", cart_id);
					item.put("cat_id", cat_id);
					item.put("pro_id", pro_id);
					item.put("number", number);
					item.put("price", price * number);
					item.put("module", module);
					item.put("data_module", data_module);
					item.put("product_price", price);
					item.put("product_name", product_name);
					item.put("product_thumb", product_thumb);
					items.add(item);
				}
			}
			if (!items.isEmpty()) {
				// When logged in, the order page is started through the parent tab activity; if
				// the parent is missing or not an MXTabActivity, nothing opens.
				if (User.hasLogged()) {
					Activity activity = (Activity) v.getContext();
					if (activity.getParent() != null) {
						if (activity.getParent() instanceof MXTabActivity) {
							((MXTabActivity) activity.getParent()).startActivity(onclick);
						}
					}
				} else {
					// When not logged in, the serialized onclick travels to the login screen as
					// the onclick extra, and an MXActivity hands the request to its parent to
					// start.
					Intent intent = new Intent(v.getContext(), LoginActivity.class);
					intent.putExtra("onclick", onclick.toString());
					Activity activity = (Activity) v.getContext();
					if (activity instanceof MXActivity) {
						activity = activity.getParent();
					}
					activity.startActivityForResult(intent, 0);
				}
			} else {
				MessageDialog.create(v.getContext()).setMessage("未选择任何商品").show();
			}
		} else if ("公共-购物车-减".equals(view.getMXId())) {
			// The row position is read from the enclosing item view and checked against the data
			// size; the quantity floors at 0, so 0 minus 1 stays 0.
			MXView itemView = view.findParentByMXTag("item");
			MXTextView number = (MXTextView) itemView.findChildByMXId("公共-购物车-数量");
			int i = itemView.getInt("position");
			if (cartList.getData().size() > i) {
				double oldValue = cartList.getData(i).getDoubleValue("number");
				double newValue = oldValue - 1;
				if (newValue < 0) {
					newValue = 0;
				}
				saveNumber(i, newValue);
				// The row's text is set directly instead of reloading the list; the total is
				// refreshed even when the position was out of range.
				number.setText(NumberFormat.getInstance().format(newValue));
			}
			refreshTotal();
		} else if ("公共-购物车-加".equals(view.getMXId())) {
			MXView itemView = view.findParentByMXTag("item");
			MXTextView number = (MXTextView) itemView.findChildByMXId("公共-购物车-数量");
			int i = itemView.getInt("position");
			if (cartList.getData().size() > i) {
				double oldValue = cartList.getData(i).getDoubleValue("number");
				// Increments have no upper bound.
				double newValue = oldValue + 1;
				saveNumber(i, newValue);
				number.setText(NumberFormat.getInstance().format(newValue));
			}
			refreshTotal();
		}
	}

	@Override
	public void onDbChanged(String table) {
		// Changes to other tables are ignored.
		if ("mx_cart".equals(table)) {
			cartList.invalidateDataSrc();
		}
	}

	@Override
	public void onGetView(final int i, MXView itemView) {
		// 点击事件
		MXView minusView = itemView.findChildByMXId("公共-购物车-减");
		MXView addView = itemView.findChildByMXId("公共-购物车-加");
		MXTextView numberView = (MXTextView) itemView.findChildByMXId("公共-购物车-数量");
		if (minusView != null) {
			minusView.setOnClickListener(this);
		}
		if (addView != null) {
			addView.setOnClickListener(this);
		}
		if (numberView != null) {
			// NumberFormat drops a zero fraction, so a stored 3.0 shows as 3.
			double number = cartList.getData(i).getDoubleValue("number");
			numberView.setText(NumberFormat.getInstance().format(number));
			if (numberView instanceof MXEditText) {
				((MXEditText) numberView).setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(MXEditText view, boolean hasFocus) {
						if (!hasFocus) {
							// The position is read from the item view when focus leaves, not taken
							// from the captured i.
							MXView mxItemView = view.findParentByMXTag("item");
							int j = mxItemView.getInt("position");
							String strNumber = view.getText();
							// Empty text counts as 0.0, so clearing the field sets the quantity to
							// zero.
							if (TextUtils.isEmpty(strNumber)) {
								strNumber = "0.0";
							}
							if (cartList.getData().size() > j) {
								double oldNumber = cartList.getData(j).getDoubleValue("number");
								// Grouping commas added by NumberFormat are stripped before
								// parsing, e.g. "1,200" becomes 1200. Text that is no number, such
								// as a lone "." or "-", keeps the old quantity and shows it again.
								double newNumber = oldNumber;
								try {
									newNumber = Double.parseDouble(strNumber.replaceAll(",", ""));
								} catch (NumberFormatException e) {
									view.setText(NumberFormat.getInstance().format(oldNumber));
								}
								// Saving and the total refresh run only when the value changed;
								// the refresh is queued through refreshHandler so it runs in a
								// later message, not inside the focus callback.
								if (oldNumber != newNumber) {
									saveNumber(j, newNumber);
									refreshHandler.sendEmptyMessage(0);
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {}

	@Override
	public void onResume() {}

	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public void onUserChanged() {}

	@Override
	public void onViewInitComplete(MXView mxView) {
		if ("公共-购物车-全选".equals(mxView.getMXId())) {
			checkAllBox = (MXCheckBox) mxView;
			checkAllBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(MXCheckBox checkBox, boolean isChecked) {
					// Toggling select-all checks every row or none, then redraws the rows and the
					// total.
					if (isChecked) {
						cartList.selectAll();
					} else {
						cartList.selectNone();
					}
					listAdapter.notifyDataSetChanged();
					refreshTotal();
				}
			});
		} else if ("公共-购物车-删除".equals(mxView.getMXId())) {
			deleteView = (MXTextView) mxView;
			deleteView.setOnClickListener(this);
		} else if ("公共-购物车-提交".equals(mxView.getMXId())) {
			submitView = (MXTextView) mxView;
			submitView.setOnClickListener(this);
		} else if ("公共-购物车-购物车".equals(mxView.getMXId())) {
			cartList = (MXListView) mxView;
			cartList.setLoadListener(new LoadListener() {
				@Override
				public void onFailure() {}

				@Override
				public void onStart() {}

				@Override
				public void onSuccess() {
					// After each load the total and the select-all box are brought in line with
					// the new data.
					refreshTotal();
					updateCheckAllState();
				}
			});
			cartList.setOnCheckedChangedListener(new OnCheckedChangedListener() {
				@Override
				public void onCheckedChanged(int index, boolean isChecked) {
					refreshTotal();
					updateCheckAllState();
				}
			});
			listAdapter = cartList.getAdapter();
			listAdapter.setOnGetViewListener(this);
		} else if ("公共-购物车-总价".equals(mxView.getMXId())) {
			totalView = (MXTextView) mxView;
		} else if ("公共-购物车-页面参数".equals(mxView.getMXId())) {
			// The view's text is parsed as a JSON object; empty text leaves pageParams null, and
			// submit then sends only the computed fields.
			String pageParamsStr = ((MXTextView) mxView).getText();
			if (!TextUtils.isEmpty(pageParamsStr)) {
				pageParams = JSON.parseObject(pageParamsStr);
			}
		}
	}

	/**
	 * Sums price times number over checked rows, e.g. checked rows of 2.5 x 4 and 10 x 1 give 20,
	 * shown as "20"; does nothing until both the total view and the adapter are set.
	 */
	final void refreshTotal() {
		if (totalView != null && listAdapter != null) {
			double total = 0;
			for (int i = 0; i < cartList.getData().size(); i++) {
				Boolean isChecked = (Boolean) cartList.getMapChecked().get(i);
				if (isChecked != null && isChecked) {
					double price = cartList.getData(i).getDoubleValue("price");
					double number = cartList.getData(i).getDoubleValue("number");
					total += price * number;
				}
			}
			totalView.setText(NumberFormat.getInstance().format(total));
		}
	}

	/**
	 * Writes only the number column of the mx_cart row whose cart_id matches the row at index;
	 * this method leaves the row's JSON as it is.
	 */
	final void saveNumber(int index, double newNumber) {
		String cart_id = cartList.getData(index).getString("cart_id");
		ContentValues values = new ContentValues();
		values.put("number", newNumber);
		MXDBHelper.update("mx_cart", values, "cart_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(cart_id)));
	}

	final void updateCheckAllState() {
		// Counts true flags until the first missing or false one, then ticks select-all only when
		// the count is positive and equals the row count; e.g. 3 rows all checked ticks it, while
		// an empty list leaves it clear.
		int trueCount = 0;
		for (Boolean isChecked : (Collection<Boolean>) cartList.getMapChecked().values()) {
			if (isChecked != null && isChecked) {
				trueCount++;
			} else {
				break;
			}
		}
		checkAllBox.setChecked(trueCount > 0 && trueCount == cartList.getData().size());
	}

	/**
	 * Every message, whatever its what value, recomputes the total, because dispatchMessage itself
	 * is overridden.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			refreshTotal();
		}
	};
}
