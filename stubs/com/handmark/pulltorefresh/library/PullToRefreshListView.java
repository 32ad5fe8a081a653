// Stand-in for the handmark PullToRefresh library (the project's fork): PullToRefreshListView, a
// pull-to-refresh ListView. Like the fork, it also answers the ListView calls the app makes on it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	/**
	 * A plain ListView, where the library builds its own ListView subclass.
	 */
	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void invalidateViews() {
		getRefreshableView().invalidateViews();
	}

	/** A null view (a list without a header node) is skipped. */
	public void addHeaderView(View view) {
		if (view != null)
			getRefreshableView().addHeaderView(view);
	}

	/** A null view (a list without a footer node) is skipped. */
	public void addFooterView(View view) {
		if (view != null)
			getRefreshableView().addFooterView(view);
	}

	public int getFirstVisiblePosition() {
		return getRefreshableView().getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return getRefreshableView().getLastVisiblePosition();
	}
}
