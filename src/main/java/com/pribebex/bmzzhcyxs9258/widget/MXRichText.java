/*
 * MX widget that shows HTML text in an embedded WebView with scroll bars and focus turned off and
 * an almost transparent background. The text comes from three places: the attribute's literal text
 * when setTreeNode finds no bound field, a clause evaluated against the bound JSON in
 * invalidateField, and the data source string in loadDataSrc. setTextSize applies the attribute
 * font size as the WebView's default font size.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.TextAttr;

/**
 * 
 * 富文本静态展示
 * 
 */
public class MXRichText extends MXView {
	private static final String TAG = MXRichText.class.getSimpleName();

	private WebView webView;
	private int textSize = 20;
	private int lineSpacing;

	public MXRichText(Context context, MXView parent) {
		super(context, parent);

		webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Alpha 1 out of 255 makes the background almost fully transparent, so the parent shows
		// through.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		webView.setFocusable(false);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		addView(webView);
	}

	@Override
	public void invalidateField() {
		if (!TextUtils.isEmpty(getAttr().getField())) {
			String text = MXUtils.parseClause(this, getJson(), getAttr()
					.getField());
			setText(text);
		}
	}

	@Override
	public void loadDataSrc() {
		// The data source is skipped when it is empty or equal to the "EXEC_SQL_RETURN_NULL"
		// marker string.
		if (!TextUtils.isEmpty(getDataSrc())
				&& !"EXEC_SQL_RETURN_NULL".equals(getDataSrc())) {
			setText(getDataSrc());
		}
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setText(String text) {
		// Null becomes an empty page; the text is loaded as UTF-8 HTML against a fixed base URL,
		// which relative links resolve against.
		text = (text == null ? "" : text);

		Log.d(TAG, "text=" + text);
		webView.loadDataWithBaseURL("http://app.example", text, "text/html", "UTF-8", "");
	}

	public void setTextSize(int size) {
		this.textSize = size;
		webView.getSettings().setDefaultFontSize(size);
	}

	@Override
	public void setTreeNode(TreeNode treeNode) {
		super.setTreeNode(treeNode);

		TextAttr attr = (TextAttr) getAttr();

		setTextSize(attr.getFont_size());
		// A zero line height falls back to font size plus 6, so font size 20 gives spacing 26.
		setLineSpacing(attr.getLine_height() == 0 ? attr.getFont_size() + 6
				: attr.getLine_height());

		// When a field is bound, setting the text is left to invalidateField.
		if (TextUtils.isEmpty(attr.getField())) {
			setText(attr.getText());
		}
	}

}
