/*
 * Shows a QR code by building a request URL for an external QR image service and passing it to
 * setBackground. loadDataSrc encodes the raw data source text, while invalidateField encodes the
 * field clause resolved against the current JSON, and each uses a different service. The image
 * side is the smaller of the attribute width and height. When a logo URL is set, setTreeNode
 * overlays a centred logo loaded through ImageLoader.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.QRImgAttr;
import com.pribebex.library.widget.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MXQRImage extends MXView {
	private RelativeLayout container;

	public MXQRImage(Context context, MXView parent) {
		super(context, parent);
		// The container holds a centred 20dp loading indicator and starts hidden.
		container = new RelativeLayout(context);
		LoadingView loadingView = new LoadingView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				MXUtils.dp2px(getContext(), 20.0F),
				MXUtils.dp2px(getContext(), 20.0F));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setVisibility(View.GONE);
		container.addView(loadingView, layoutParams);
		addView(container);
	}

	@Override
	public void loadDataSrc() {
		// The data source text becomes a square QR code whose side is getImageLength(). The text
		// is URL-encoded into the query.
		if (getDataSrc() != null) {
			// 谷歌
			String url = new StringBuilder()
					.append("http://chart.apis.google.com/chart")
					.append("?cht=qr")
					.append("&chs=" + getImageLength() + "x" + getImageLength())
					.append("&chl=" + Uri.encode(getDataSrc())).toString();
			setBackground(url);
		}
	}

	public int getImageLength() {
		// For example, 300 wide by 200 high gives a side of 200.
		return getAttr().getWidth() < getAttr().getHeight() ? getAttr()
				.getWidth() : getAttr().getHeight();
	}

	@Override
	public void invalidateField() {
		if (!TextUtils.isEmpty(getAttr().getField())) {
			// The field clause is resolved against this view's JSON, and the result is URL-encoded
			// as the text parameter, with w set to the side length.
			String field = MXUtils.parseClause(this, getJson(), getAttr()
					.getField());
			// 联图
			String url = "http://qr.liantu.com/api.php?w=" + getImageLength()
					+ "&text=" + Uri.encode(field);
			setBackground(url);
		}
	}

	@Override
	public void setTreeNode(TreeNode treeNode) {
		super.setTreeNode(treeNode);
		String logoUrl = ((QRImgAttr) treeNode.getAttr()).getLogo_url();
		if (!TextUtils.isEmpty(logoUrl)) {
			RelativeLayout rl = new RelativeLayout(getContext());
			addView(rl);
			// The logo is a square of 3/20 of the side, using integer division from left to right:
			// a side of 200 gives 200*3=600, /4=150, /5=30 pixels.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getImageLength() * 3
					/ 4 / 5, getImageLength() * 3 / 4 / 5);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView logo = new ImageView(getContext());
			rl.addView(logo, layoutParams);
			// The logo URL passes through MXUtils.getHttpUrl before it is loaded.
			ImageLoader.getInstance().displayImage(
					MXUtils.getHttpUrl(logoUrl), logo);
		}
	}
}
