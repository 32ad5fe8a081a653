/*
 * A container that scrolls in both directions. onMeasure gives each child its full content size,
 * and scrollTo clamps every scroll to the range set by the largest child. Touch handling turns
 * drags into scrollBy calls and flings into an OverScroller run, which computeScroll advances
 * frame by frame. onInterceptTouchEvent and onTouchEvent share lastX, lastY and dragging, so
 * gestures starting on a child or on empty space pass the same slop test.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout whose content scrolls both horizontally and vertically, by drag and by fling.
 * <p>
 * The child is measured at its own size in both directions (a fixed size as given, otherwise as
 * large as its content). A MATCH_PARENT child smaller than the view is stretched to fill it.
 * A drag starts once the finger moves past the touch slop, so taps still reach the content.
 */
public class ScrollContainerView extends FrameLayout {
	/**
	 * Runs flings; computeScroll reads its position each frame until it finishes.
	 */
	private final OverScroller scroller;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	/**
	 * Obtained on the first event that reaches onTouchEvent and recycled in endDrag when each
	 * gesture ends.
	 */
	private VelocityTracker velocityTracker;
	private float lastX;
	private float lastY;
	/**
	 * True from the moment the slop is crossed, or a touch lands on a running fling, until the
	 * finger goes up or the gesture is cancelled.
	 */
	private boolean dragging;

	public ScrollContainerView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Super fixes this view's own size; the children are then measured again below, replacing
		// the child sizes super.onMeasure gave.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int viewportWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int viewportHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Example: in a 480 px wide viewport, a WRAP_CONTENT child with 300 px of content
			// stays 300 px wide. A MATCH_PARENT child of the same content is measured again at
			// exactly 480. A 700 px child stays 700 and becomes scrollable.
			child.measure(contentMeasureSpec(lp.width), contentMeasureSpec(lp.height));
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			boolean fillWidth = lp.width == ViewGroup.LayoutParams.MATCH_PARENT && width < viewportWidth;
			boolean fillHeight = lp.height == ViewGroup.LayoutParams.MATCH_PARENT && height < viewportHeight;
			if (fillWidth || fillHeight) {
				child.measure(
						MeasureSpec.makeMeasureSpec(fillWidth ? viewportWidth : width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(fillHeight ? viewportHeight : height, MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * A fixed size of 0 or more is exact. MATCH_PARENT and WRAP_CONTENT are negative constants and
	 * both give UNSPECIFIED, so the child takes its content size.
	 */
	private static int contentMeasureSpec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps the position inside the content when the sizes change.
		scrollTo(getScrollX(), getScrollY());
	}

	/**
	 * Example: a widest child of 800 px in a 500 px view with 10 px padding on each side gives 800
	 * - 480 = 320. A child narrower than the viewport gives 0, so there is no horizontal
	 * scrolling.
	 */
	private int getMaxScrollX() {
		int max = 0;
		for (int i = 0; i < getChildCount(); i++) {
			max = Math.max(max, getChildAt(i).getWidth());
		}
		return Math.max(0, max - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getMaxScrollY() {
		int max = 0;
		for (int i = 0; i < getChildCount(); i++) {
			max = Math.max(max, getChildAt(i).getHeight());
		}
		return Math.max(0, max - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * scrollBy, flings and layout all pass through here, so the offset always stays within 0 and
	 * the maximum on each axis.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())),
				Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// The range is the maximum offset plus the view width, so a scrollbar thumb sized from the
		// width matches the visible share.
		return getMaxScrollX() + getWidth();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return getMaxScrollY() + getHeight();
	}

	@Override
	public void computeScroll() {
		// True while a fling runs; each frame scrolls to the new position and asks for the next
		// frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Starts a drag when a move from the last point passes the touch slop in a direction that can
	 * scroll; the drag then goes on from this point and the parents no longer intercept.
	 */
	private void startDragPastSlop(float x, float y) {
		if (dragging) {
			return;
		}
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Example: with an 8 px slop, a move of 10 px sideways and 3 px down starts no drag when
		// nothing can scroll sideways, since neither direction qualifies.
		if ((dx <= touchSlop || getMaxScrollX() == 0) && (dy <= touchSlop || getMaxScrollY() == 0)) {
			return;
		}
		dragging = true;
		// The slop distance itself is not scrolled; scrolling starts from this point.
		lastX = x;
		lastY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			// A touch during a fling stops it and is a drag, not a tap.
			dragging = !scroller.isFinished();
			// Stops a running fling where it is.
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragPastSlop(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child, which then receives a
		// cancel.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event reaching here is added, so the velocity at the up reflects the whole gesture
		// seen by this view.
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			startDragPastSlop(x, y);
			if (dragging) {
				// Example: lastX 100.0 and x 97.4 give dx = (int) 2.6 = 2, so the content scrolls
				// 2 px and lastX becomes 98.0. The 0.6 px left over counts in the next move.
				int dx = (int) (lastX - x);
				int dy = (int) (lastY - y);
				scrollBy(dx, dy);
				// Keeps the fractions for the next move.
				lastX -= dx;
				lastY -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				int velocityY = (int) velocityTracker.getYVelocity();
				// A fling starts if either axis passes the minimum velocity, and both axes then
				// fling.
				if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
					// Velocities are negated because the scroll offset moves opposite to the
					// finger; the bounds keep the fling inside the range scrollTo allows.
					scroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY,
							0, getMaxScrollX(), 0, getMaxScrollY());
					postInvalidateOnAnimation();
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		// Always true, so after a down that no child consumed, this view keeps receiving the rest
		// of the gesture.
		return true;
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
