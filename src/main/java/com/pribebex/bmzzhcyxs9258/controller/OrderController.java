/*
 * Submits an order: every view it receives apart from the submit button is collected, and a click
 * on submit validates each one, gathers their data and the activity's input into one orderinfo
 * JSON, and posts it with op and dept_id to the order API. On a successful response the ordered
 * items' rows are deleted from mx_cart, a confirmation is shown, this activity finishes and the
 * order detail page opens with the order number the server returned.
 */
package com.pribebex.bmzzhcyxs9258.controller;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderController extends Controller implements OnClickListener {

	/**
	 * Form views from onViewInitComplete, in arrival order; each is validated and read on submit.
	 */
	private List viewList = new ArrayList();

	@Override
	public void bindViews(MXActivity activity, Map viewControllers) {
		viewControllers.put("公共-下单-提交订单", this);
	}

	@Override
	public String getName() {
		return "公共-下单";
	}

	@Override
	public void onClick(View v) {
		final MXView view = (MXView) v;
		if ("公共-下单-提交订单".equals(view.getMXId())) {
            RequestParams params = new RequestParams();
            final JSONObject orders = new JSONObject();
            for (Object o : viewList) {
                MXView itemView = (MXView) o;
                // The first view that fails validation stops the submit, and nothing is sent.
                if (itemView.validate()) {
                    // The key is the view ID minus the controller name and one separator, e.g.
                    // "公共-下单-remark" gives "remark".
                    String id = itemView.getMXId().substring(getName().length() + 1);
                    orders.put(id, itemView.getData().toString());
                } else {
                    return;
                }
            }
            // Input keys are copied after the form data, so an input key overwrites a form value
            // of the same name; onSuccess parses the items entry from here as an array of rows
            // carrying cart_id.
            JSONObject input = ((MXActivity) v.getContext()).getInput();
            for (String key : input.keySet()) {
                orders.put(key, input.getString(key));
            }
            params.put("op", "addorder");
            params.put("orderinfo", orders.toString());
            // dept_id falls back to "-1" when no preference is stored.
            params.put("dept_id", PreferenceUtils.getString("dept_id", "-1"));
            new MXHttpClient().post("/index.php?g=API&m=Order", params, new MXHttpHandler(
                    view.getContext()) {
                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                }

                @Override
                public int onSuccess(String content) {
                    int code = super.onSuccess(content);
                    // A negative code from the base handler is passed back, and the cart and
                    // screen stay as they are.
                    if (code < 0) {
                        return code;
                    }
                    // Ordered rows are removed from the local cart only after the server reports
                    // success (a return code >= 0), matching them by the cart_id of each item.
                    JSONArray items = JSON.parseArray(orders.getString("items"));
                    StringBuffer cartIdList = new StringBuffer();
                    for (int i = 0; i < items.size(); i++) {
                        if (i > 0) {
                            cartIdList.append(" or ");
                        }
                        cartIdList.append("cart_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(items.getJSONObject(i).getString("cart_id"))));
                    }
                    if (!TextUtils.isEmpty(cartIdList)) {
                        MXDBHelper.delete("mx_cart", cartIdList.toString());
                    }

                    MessageDialog.create(view.getContext()).setMessage("提交成功").show();
                    // The data field of the response body becomes the order number for the detail
                    // page; this activity finishes before that page starts.
                    JSONObject orderDetail = new JSONObject();
                    orderDetail.put("page", "公共-订单详情");
                    JSONObject params = new JSONObject();
                    JSONObject ret = JSON.parseObject(content);
                    String orderNo = ret.getString("data");
                    params.put("order_no", orderNo);
                    orderDetail.put("params", params);
                    ((MXActivity) view.getContext()).finish(true);
                    view.startActivity(orderDetail);
                    // A fixed 200 is returned once the success path completes.
                    return 200;
                }
            });
		}
	}

	@Override
	public void onViewInitComplete(MXView mxView) {
		// The submit button gets the click listener; every other view is queued for submission.
		if ("公共-下单-提交订单".equals(mxView.getMXId())) {
			mxView.setOnClickListener(this);
		} else {
			viewList.add(mxView);
		}
	}
}
