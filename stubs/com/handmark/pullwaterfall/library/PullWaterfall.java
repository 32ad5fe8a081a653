// Stand-in for the PullWaterfall library (a custom PullToRefresh + PLA hybrid): PullWaterfall, a
// pull-to-refresh waterfall. Inside a ScrollView it shows the header views, then the adapter's
// item views in setColumnNumber columns (each item goes to the column that is shortest so far),
// then the footer views. It is rebuilt when the adapter's data change.
package com.handmark.pullwaterfall.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class PullWaterfall extends PullWaterfallBase {

	private final ScrollView scrollView;
	private final LinearLayout headers;
	private final LinearLayout columnRow;
	private final LinearLayout footers;
	private final List<LinearLayout> columns = new ArrayList<LinearLayout>();
	// item views by adapter position, reused for the same position on the next rebuild
	private final List<View> itemViews = new ArrayList<View>();
	private final List<Integer> itemTypes = new ArrayList<Integer>();
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public PullWaterfall(Context context) {
		super(context);
		scrollView = (ScrollView) getRefreshableView();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		headers = new LinearLayout(context);
		headers.setOrientation(LinearLayout.VERTICAL);
		columnRow = new LinearLayout(context);
		columnRow.setOrientation(LinearLayout.HORIZONTAL);
		footers = new LinearLayout(context);
		footers.setOrientation(LinearLayout.VERTICAL);
		content.addView(headers, matchWidth());
		content.addView(columnRow, matchWidth());
		content.addView(footers, matchWidth());
		scrollView.addView(content, new ScrollView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setColumnNumber(2);
	}

	@Override
	protected View createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		itemViews.clear();
		itemTypes.clear();
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		rebuild();
	}

	/** A null view (a waterfall without a header node) is skipped. */
	public void addHeaderView(View view) {
		if (view != null)
			headers.addView(detach(view));
	}

	/** A null view (a waterfall without a footer node) is skipped. */
	public void addFooterView(View view) {
		if (view != null)
			footers.addView(detach(view));
	}

	/**
	 * Less than 1 counts as 1.
	 */
	public void setColumnNumber(int number) {
		number = Math.max(1, number);
		if (number == columns.size())
			return;
		for (LinearLayout column : columns)
			column.removeAllViews();
		columnRow.removeAllViews();
		columns.clear();
		for (int i = 0; i < number; i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			columnRow.addView(column, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			columns.add(column);
		}
		rebuild();
	}

	/**
	 * Positions count the header views first, then the adapter's items, then the footer views,
	 * as in a list. 0 when nothing is shown yet.
	 */
	public int getFirstVisiblePosition() {
		int[] range = visibleRange();
		return range[0] < 0 ? 0 : range[0];
	}

	/**
	 * -1 when nothing is shown yet.
	 */
	public int getLastVisiblePosition() {
		return visibleRange()[1];
	}

	private void rebuild() {
		int count = adapter == null ? 0 : adapter.getCount();
		int columnWidth = columnWidth();
		int[] heights = new int[columns.size()];
		List<List<View>> placed = new ArrayList<List<View>>();
		for (int c = 0; c < columns.size(); c++)
			placed.add(new ArrayList<View>());
		List<View> views = new ArrayList<View>();
		List<Integer> types = new ArrayList<Integer>();
		for (int position = 0; position < count; position++) {
			int c = shortest(heights);
			int type = adapter.getItemViewType(position);
			View convertView = null;
			if (position < itemViews.size() && itemTypes.get(position) == type)
				convertView = itemViews.get(position);
			View item = adapter.getView(position, convertView, columns.get(c));
			heights[c] += heightOf(item, columnWidth);
			placed.get(c).add(item);
			views.add(item);
			types.add(type);
		}
		itemViews.clear();
		itemViews.addAll(views);
		itemTypes.clear();
		itemTypes.addAll(types);
		// A column that keeps the same views is left as it is, so that a view being clicked is not
		// taken out of the window while its click runs.
		for (int c = 0; c < columns.size(); c++) {
			LinearLayout column = columns.get(c);
			List<View> want = placed.get(c);
			if (sameChildren(column, want))
				continue;
			column.removeAllViews();
			for (View item : want)
				column.addView(detach(item));
		}
	}

	private static boolean sameChildren(ViewGroup group, List<View> views) {
		if (group.getChildCount() != views.size())
			return false;
		for (int i = 0; i < views.size(); i++) {
			if (group.getChildAt(i) != views.get(i))
				return false;
		}
		return true;
	}

	private static View detach(View view) {
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		return view;
	}

	private static int shortest(int[] heights) {
		int best = 0;
		for (int c = 1; c < heights.length; c++) {
			if (heights[c] < heights[best])
				best = c;
		}
		return best;
	}

	private int columnWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(1, width / columns.size());
	}

	/**
	 * The fixed height the item asks for, or else its measured height at the column width.
	 */
	private static int heightOf(View item, int columnWidth) {
		ViewGroup.LayoutParams params = item.getLayoutParams();
		if (params != null && params.height > 0)
			return params.height;
		item.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	/**
	 * {first, last} position whose view overlaps the scrolled window, {-1, -1} when none does.
	 */
	private int[] visibleRange() {
		int[] range = { -1, -1 };
		int top = scrollView.getScrollY();
		int bottom = top + scrollView.getHeight();
		if (scrollView.getHeight() <= 0)
			return range;
		int position = 0;
		for (int i = 0; i < headers.getChildCount(); i++, position++)
			see(range, position, headers, headers.getChildAt(i), top, bottom);
		for (int i = 0; i < itemViews.size(); i++, position++) {
			View item = itemViews.get(i);
			if (item.getParent() instanceof View)
				see(range, position, (View) item.getParent(), item, top, bottom);
		}
		for (int i = 0; i < footers.getChildCount(); i++, position++)
			see(range, position, footers, footers.getChildAt(i), top, bottom);
		return range;
	}

	private void see(int[] range, int position, View parent, View child, int top, int bottom) {
		// the parent's top within the scrolled content
		int parentTop = parent.getTop();
		if (parent.getParent() == columnRow)
			parentTop += columnRow.getTop();
		int childTop = parentTop + child.getTop();
		int childBottom = childTop + child.getHeight();
		if (child.getVisibility() == View.GONE || childBottom <= top || childTop >= bottom)
			return;
		if (range[0] < 0 || position < range[0])
			range[0] = position;
		range[1] = Math.max(range[1], position);
	}

	private static LinearLayout.LayoutParams matchWidth() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
