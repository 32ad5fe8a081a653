/*
 * Wraps a TextView in an MXView and fills it from layout attributes, a bound field or a data
 * source. setTreeNode applies font, alignment and line settings from the TextAttr. setText cleans
 * HTML-like text, stores it under "text", refreshes visibility and notifies the listener.
 * loadDataSrc takes text from a SQL query, from an HTTP request cached in mx_cache, or from the
 * source string itself. validate checks the shown text against an optional regex.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.TextAttr;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MXTextView extends MXView {
	private OnMXTextChangeListener listener;

	private TextView textView;
	/**
	 * Parsed body of the last successful HTTP load. getFieldString reads fields from it, and it
	 * stays null until such a load happens.
	 */
	Object responseJson;

	public MXTextView(Context context, MXView parent) {
		super(context, parent);

		textView = new TextView(context);
		textView.setEllipsize(TruncateAt.END);
		textView.setSingleLine(false);
		textView.setTextColor(Color.BLACK);
		textView.setIncludeFontPadding(false);
		setTextSize(30);
		addView(textView);
	}

	@Override
	public TextAttr getAttr() {
		return (TextAttr) super.getAttr();
	}

	@Override
	public String getData() {
		return textView.getText() != null ? textView.getText().toString() : "";
	}

	@Override
	public String getFieldString(String field) {
		return MXUtils.getStringFromJson(responseJson, field);
	}

	public String getText() {
		return textView.getText().toString();
	}

	public float getTextSize() {
		return textView.getTextSize();
	}

	@Override
	public void invalidateField() {
		if (!TextUtils.isEmpty(getAttr().getField())) {
			// A non-empty field replaces the text with the clause parsed against the view's JSON.
			// setTreeNode leaves the text alone in that case.
			setText(MXUtils.parseClause(this, getJson(), getAttr().getField()));
		}
	}

	@Override
	public void invalidateLayout() {
		super.invalidateLayout();
		// Visibility changes only when nullhide is set: empty text hides the view and frees its
		// space, and any other text shows it.
		if (getAttr().isNullhide()) {
			if (TextUtils.isEmpty(getString("text"))) {
				setVisibility(GONE);
			} else {
				setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void loadDataSrc() {
		if (getDataSrc() == null) {
			return;
		}
		if (MXUtils.isSql(getDataSrc())) {
			// Only the first column of the first row is used. With no rows, the text stays as it
			// was.
			Cursor c = MXDBHelper.query(MXUtils.getSql(getDataSrc()));
			if (c != null && c.moveToNext()) {
				this.setText(c.getString(0));
			}
			if (c != null) {
				c.close();
			}
		} else if (MXUtils.isHttpJson(getDataSrc())) {
			JSONObject obj = JSON.parseObject(MXUtils.getHttpJson(getDataSrc()));
			String path = obj.getString("url");
			String method = obj.getString("method");
			// The source is a JSON object with url, method and optional params, and each param
			// value is sent as a string.
			JSONObject params = obj.getJSONObject("params");

			RequestParams rparams = new RequestParams();
			if (params != null) {
				for (String key : params.keySet()) {
					rparams.put(key, params.getString(key));
				}
			}
			// It is final so the handler can use this client's absolute URL as the cache key.
			final MXHttpClient client = new MXHttpClient();
			MXHttpHandler handler = new MXHttpHandler(getContext()) {
				@Override
				public int onSuccess(String content) {
					int res = super.onSuccess(content);
					// A negative result from the base handler is passed on without storing the
					// response, running the actions or caching.
					if (res < 0) {
						return res;
					}
					responseJson = JSON.parse(content);
					runActions(getAttr().getOnload_success());
					// refresh the cached response for this url
					MXDBHelper.delete("mx_cache", "key='" + String.valueOf(client.getAbsoluteUrl()).replace("'", "''") + "'");
					ContentValues values = new ContentValues();
					values.put("key", client.getAbsoluteUrl());
					values.put("value", content);
					MXDBHelper.insert("mx_cache", values);
					return res;
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// On failure, the text falls back to the last cached body for this URL.
					setText(MXDBHelper.getString("mx_cache", "key", client.getAbsoluteUrl(), "value"));
				}
			};
			// Any method other than exactly "get", null included, is sent as POST.
			if ("get".equals(method)) {
				client.get(MXUtils.getHttpUrl(path), rparams, handler);
			} else {
				client.post(MXUtils.getHttpUrl(path), rparams, handler);
			}
		} else {
			setText(getDataSrc());
		}
	}

	public void setAlign(int align_h, int align_v) {
		// For both values, 0 and 2 pick the near and far edge and any other value centres, so
		// align_h 2 with align_v 0 gives RIGHT | TOP.
		int gravity = 0;
		if (align_h == 0) {
			gravity = Gravity.LEFT;
		} else if (align_h == 2) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		if (align_v == 0) {
			gravity = Gravity.TOP | gravity;
		} else if (align_v == 2) {
			gravity = Gravity.BOTTOM | gravity;
		} else {
			gravity = Gravity.CENTER_VERTICAL | gravity;
		}
		textView.setGravity(gravity);
	}

	public void setLineSpacing(int interval) {
	}

	public void setMaxLines(int maxLines) {
		// 0 keeps the TextView's current line limit.
		if (maxLines != 0) {
			textView.setMaxLines(maxLines);
		}
	}

	public void setMultiLine(boolean ismulti) {
		textView.setSingleLine(!ismulti);
	}

	public void setOnMXTextChangeListener(OnMXTextChangeListener l) {
		this.listener = l;
	}

	public void setText(String str) {
		// This marker string leaves the text, the stored value and the listener untouched.
		if ("EXEC_SQL_RETURN_NULL".equals(str)) {
			return;
		}
		if (str == null) {
			str = "";
		}
		str = str.replaceAll("&nbsp;", " ");
		str = str.replaceAll("<br />", "\n");

		// Only the listed tags are removed. "a<br />b&nbsp;<b>c" becomes "a\nb <b>c", because b is
		// not in the list.
		String br = "(a|table|tr|td|p|font|div|span|tbody|img|script|strong|br|h[1-7]|hr|form|iframe|li|ul|dd|dt|ol|sub|sup)";
		str = str.replaceAll("</?" + br + "\\b.*?/?>", "");
		textView.setText(str);
		// The text is stored under "text" before invalidateLayout checks that key for nullhide.
		put("text", str);
		invalidateLayout();
		if (listener != null) {
			listener.onMXTextChange(this, str);
		}
	}

	public void setTextColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			textView.setTextColor(Color.parseColor(color));
		}
	}

	public void setTextSize(int size) {
		if (size != 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	public void setTreeNode(TreeNode node) {
		super.setTreeNode(node);
		TextAttr attr = getAttr();
		setTextColor(attr.getFont_color());
		setTextSize(attr.getFont_size());
		setAlign(attr.getAlign_h(), attr.getAlign_v());
		setMultiLine(attr.isMultiline());
		setMaxLines(attr.getMaxlines());
		setLineSpacing(attr.getLine_height() - textView.getLineHeight());

		textView.getPaint().setFakeBoldText(attr.isBold());

		if (TextUtils.isEmpty(attr.getField())) {
			setText(attr.getText());
		}
	}

	@Override
	public boolean validate() {
		// 是否限制字符
		if (!TextUtils.isEmpty(getAttr().getRegex())) {
			Pattern pat = Pattern.compile(getAttr().getRegex().trim());
			Matcher mat = pat.matcher(getData());
			// matches needs the whole text to fit. Empty text always fails, even for a pattern
			// such as \d* that accepts empty input.
			if (TextUtils.isEmpty(getData()) || !mat.matches()) {
				MessageDialog.create(getContext()).setMessage(getAttr().getRegex_prompt()).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Called at the end of every setText that is not skipped, with the cleaned text.
	 */
	public static interface OnMXTextChangeListener {
		void onMXTextChange(MXTextView view, String text);
	}
}
