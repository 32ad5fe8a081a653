// Stand-in for the PLA (huewu "pinterest-like adapter view") library: only its list item
// LayoutParams is used by the app; the waterfall list itself is inside PullWaterfall.
package com.huewu.pla.lib.internal;

import android.widget.AbsListView;

public final class PLA_AbsListView {

	private PLA_AbsListView() {
	}

	public static class LayoutParams extends AbsListView.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
