/*
 * Wraps an Android WebView with a centred loading spinner that shows while a page loads. The data
 * source is loaded as a URL, and every link opens inside the same view. After the first page
 * finishes, a script taken from the node's attributes is run once. Page-finished and load-error
 * events both call onChange.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.WebAttr;
import com.pribebex.library.widget.Loading;

public class MXWebView extends MXView {
	private static final String TAG = MXWebView.class.getSimpleName();

	private WebView webView;
	String js;
	/**
	 * Becomes 1 after the first injection and is never reset, so later pages and reloads do not
	 * run the script again.
	 */
	int jsInjectedCount = 0;

	RelativeLayout loadingContainer;

	public MXWebView(Context context, MXView parent) {
		super(context, parent);

		webView = new WebView(context);

		// An alpha of 1 out of 255 makes the background almost fully transparent.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				onChange();

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				loadingContainer.setVisibility(View.GONE);

				onChange();

				// The script runs through a javascript: URL only once a page has finished, and
				// only if a non-empty script was set.
				if (!TextUtils.isEmpty(js) && jsInjectedCount == 0) {
					jsInjectedCount++;
					view.loadUrl("javascript:" + js);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				loadingContainer.setVisibility(View.VISIBLE);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			// javascript控制台消息被忽略
			@Override
			public void onConsoleMessage(String msg, int line, String sourceId) {
			}
		});

		loadingContainer = new RelativeLayout(context);

		Loading loading = new Loading(context);
		// The spinner is 20dp square and centred. Its container is added after the WebView so it
		// is drawn on top.
		int size = MXUtils.dp2px(getContext(), 20.0F);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(loading, params);

		addView(webView);
		addView(loadingContainer);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public boolean canGoForward() {
		return webView.canGoForward();
	}

	public void goBack() {
		webView.goBack();
	}

	public void goForward() {
		webView.goForward();
	}

	@Override
	public void loadDataSrc() {
		if (getDataSrc() != null) {
			Log.d("TEST", "web url=" + getDataSrc());
			webView.loadUrl(getDataSrc());
		}
	}

	public void refresh() {
		webView.reload();
	}

	public void setJs(String js) {
		// Empty input leaves any earlier script in place. Otherwise the text first goes through
		// MXUtils.parseClause with this view.
		if (!TextUtils.isEmpty(js)) {
			this.js = MXUtils.parseClause(this, js);
		}
	}

	@Override
	public void setTreeNode(TreeNode node) {
		super.setTreeNode(node);

		WebAttr webAttr = (WebAttr) getAttr();

		setJs(webAttr.getJs());
	}

}
