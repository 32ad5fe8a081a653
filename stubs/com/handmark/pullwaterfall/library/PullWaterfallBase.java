// Stand-in for the PullWaterfall library (a custom PullToRefresh + PLA hybrid):
// PullWaterfallBase, used raw. It pulls as the PullToRefresh stand-in does, with its own
// listener type that hands the waterfall itself to the app.
package com.handmark.pullwaterfall.library;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class PullWaterfallBase extends PullToRefreshBase<View> {

	public interface OnRefreshListener2 {
		void onPullDownToRefresh(PullWaterfallBase refreshView);

		void onPullUpToRefresh(PullWaterfallBase refreshView);
	}

	public PullWaterfallBase(Context context) {
		super(context);
	}

	public final void setOnRefreshListener(final OnRefreshListener2 listener) {
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<View>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
				listener.onPullDownToRefresh(PullWaterfallBase.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				listener.onPullUpToRefresh(PullWaterfallBase.this);
			}
		});
	}
}
