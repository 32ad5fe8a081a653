package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class MXFilter extends MXView {
	public MXFilter(Context context, MXView parent) {
		super(context, parent);
		
	}
	/**
	 * Joins each named child's non-empty option string as "name in (opt)" with " and ", e.g. "a in
	 * (1,2) and b in (3)". The result is empty when no child yields options.
	 */
	@Override
	public String getOptString() {
		StringBuffer buffer = new StringBuffer();
		List<MXView> mxViews = findChildListHasName();
		for (MXView mxView : mxViews) {
			String opt = mxView.getOptString();
			if(!TextUtils.isEmpty(opt)) {
				if(buffer.length() > 0){
					buffer.append(" and ");
				}
				buffer.append(mxView.getAttr().getName() + " in (" + opt + ")");
			}
		}
		return buffer.toString();
	}
}
