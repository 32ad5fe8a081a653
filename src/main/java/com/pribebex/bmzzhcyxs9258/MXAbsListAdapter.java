/*
 * Shared base of the list adapters: it holds one optional per-row listener that subclasses call
 * after binding each row, so a page can adjust rows as they appear.
 */
package com.pribebex.bmzzhcyxs9258;

import android.widget.BaseAdapter;

import com.pribebex.bmzzhcyxs9258.widget.MXView;

/**
 * Base adapter of the list widgets. Subclasses build the rows and, once a row is bound, pass it to
 * the OnGetViewListener when one is set.
 */
public abstract class MXAbsListAdapter extends BaseAdapter {

	/**
	 * Per-row hook, called with each row after it is bound.
	 */
	public interface OnGetViewListener {
		void onGetView(int position, MXView itemView);
	}

	protected OnGetViewListener onGetViewListener;

	public void setOnGetViewListener(OnGetViewListener listener) {
		onGetViewListener = listener;
	}
}
