// Stand-in for the handmark PullToRefresh library (the project's fork): PullToRefreshBase. A
// vertical LinearLayout: a state line (header), the refreshable view, a state line (footer).
// Dragging down at the top (or calling pullDown()) or up at the end (pullUp()) shows the
// refreshing line and calls the listener; onRefreshComplete() hides it. setRefreshing() shows it
// and then (posted, as after the real library's scroll) calls onPullDownToRefresh unless the
// refresh completed first.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	static final String PULL_DOWN_LABEL = "下拉刷新";
	static final String RELEASE_LABEL = "松开刷新";
	static final String REFRESHING_LABEL = "正在刷新…";
	static final String PULL_UP_LABEL = "上拉加载更多";
	static final String RELEASE_UP_LABEL = "松开加载更多";
	static final String LOADING_LABEL = "正在加载…";

	// a drag counts for half its distance, as a rubber band
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final int releaseDistance;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private boolean refreshingFromEnd;
	// 1 while dragging down, -1 while dragging up, 0 otherwise
	private int pullDirection;
	private float downY;

	private final Runnable manualRefresh = new Runnable() {

		@Override
		public void run() {
			if (refreshing)
				callListener(refreshingFromEnd);
		}
	};

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60dp release threshold; the library uses the height of its loading layout.
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = createStateView(context);
		footerView = createStateView(context);
		refreshableView = createRefreshableView(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called once from the constructor, before the subclass's fields are set.
	 */
	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode == null ? Mode.DISABLED : mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/**
	 * Shows the refreshing state and then calls the listener (pull down, or pull up for a view
	 * that can only be pulled up). Does nothing while refreshing or when the mode is DISABLED.
	 */
	public final void setRefreshing() {
		if (refreshing || mode == Mode.DISABLED)
			return;
		startRefreshing(!mode.canPullDown());
		handler.post(manualRefresh);
	}

	public final void onRefreshComplete() {
		handler.removeCallbacks(manualRefresh);
		refreshing = false;
		// The state lines vanish at once; the library scrolls its header back with an animation.
		hideStates();
	}

	/**
	 * Does what a completed drag down at the top does: shows the refreshing state and calls
	 * onPullDownToRefresh. Nothing happens while refreshing or when the mode does not allow it.
	 */
	public final void pullDown() {
		if (refreshing || !mode.canPullDown())
			return;
		startRefreshing(false);
		callListener(false);
	}

	/**
	 * Does what a completed drag up at the end does: shows the loading state and calls
	 * onPullUpToRefresh. Nothing happens while refreshing or when the mode does not allow it.
	 */
	public final void pullUp() {
		if (refreshing || !mode.canPullUp())
			return;
		startRefreshing(true);
		callListener(true);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		super.setVerticalScrollBarEnabled(enabled);
		if (refreshableView != null)
			refreshableView.setVerticalScrollBarEnabled(enabled);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			pullDirection = directionOf(event.getY() - downY);
			return pullDirection != 0;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED)
			return super.onTouchEvent(event);
		float distance = (event.getY() - downY) / FRICTION;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0)
				pullDirection = directionOf(event.getY() - downY);
			if (pullDirection == 1)
				showPull(headerView, distance, PULL_DOWN_LABEL, RELEASE_LABEL);
			else if (pullDirection == -1)
				showPull(footerView, -distance, PULL_UP_LABEL, RELEASE_UP_LABEL);
			return true;
		case MotionEvent.ACTION_UP:
			int direction = pullDirection;
			hideStates();
			if (direction == 1 && distance >= releaseDistance)
				pullDown();
			else if (direction == -1 && -distance >= releaseDistance)
				pullUp();
			return true;
		case MotionEvent.ACTION_CANCEL:
			hideStates();
			return true;
		default:
			return true;
		}
	}

	private int directionOf(float dy) {
		if (dy > touchSlop && mode.canPullDown() && !refreshableView.canScrollVertically(-1))
			return 1;
		if (dy < -touchSlop && mode.canPullUp() && !refreshableView.canScrollVertically(1))
			return -1;
		return 0;
	}

	private void showPull(TextView stateView, float distance, String pullLabel,
			String releaseLabel) {
		if (distance <= 0) {
			stateView.setVisibility(GONE);
			return;
		}
		stateView.setText(distance >= releaseDistance ? releaseLabel : pullLabel);
		stateView.setMinHeight((int) distance);
		stateView.setVisibility(VISIBLE);
	}

	/** Ends any drag and hides both state lines. */
	private void hideStates() {
		pullDirection = 0;
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
	}

	private void startRefreshing(boolean fromEnd) {
		refreshing = true;
		refreshingFromEnd = fromEnd;
		TextView stateView = fromEnd ? footerView : headerView;
		stateView.setText(fromEnd ? LOADING_LABEL : REFRESHING_LABEL);
		stateView.setMinHeight(0);
		stateView.setVisibility(VISIBLE);
	}

	private void callListener(boolean fromEnd) {
		if (listener == null)
			return;
		if (fromEnd)
			listener.onPullUpToRefresh(this);
		else
			listener.onPullDownToRefresh(this);
	}

	/**
	 * Only a text line; the library's loading layout also shows an image and a progress indicator.
	 */
	private static TextView createStateView(Context context) {
		TextView view = new TextView(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(GONE);
		return view;
	}
}
