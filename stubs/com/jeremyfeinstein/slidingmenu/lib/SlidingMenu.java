// Stand-in for jfeinstein's SlidingMenu library: SlidingMenu. A RelativeLayout holding the menu
// (behind) and the activity's content (above). toggle() slides the content aside by the menu's
// width (the view's width less the behind offset) to show the menu, and back. With
// TOUCHMODE_MARGIN a drag from the menu's edge of the content opens it; while the menu shows, a
// tap on the content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int touchMargin;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean menuShowing;
	// set while a touch that began on the content's edge (or on the shown content) goes on
	private boolean edgeTouch;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * LEFT or RIGHT: the side the menu comes from.
	 */
	public void setMode(int mode) {
		// Only LEFT or RIGHT are accepted here, whereas the library's SlidingMenu also has a
		// LEFT_RIGHT mode with a menu on each side.
		if (mode != LEFT && mode != RIGHT)
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		this.mode = mode;
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.removeRule(ALIGN_PARENT_LEFT);
		params.removeRule(ALIGN_PARENT_RIGHT);
		params.addRule(mode == LEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
		behind.setLayoutParams(params);
		placeContent();
	}

	/**
	 * Any value other than TOUCHMODE_MARGIN turns edge dragging off here, whereas the library also
	 * offers full-screen and no-touch modes and throws on an unknown value.
	 */
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/**
	 * How much of the content stays in view while the menu shows (pixels).
	 */
	public void setBehindOffset(int offset) {
		behindOffset = Math.max(0, offset);
		requestLayout();
	}

	/**
	 * 0 (no fade) to 1: how dim the menu is at the start of its slide in. The menu shows at once
	 * here (no slide), so it is always seen undimmed; the degree is only checked.
	 */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1)
			throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
	}

	/**
	 * Moves the activity's content view into this menu's content part and puts this menu in its
	 * place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored. The content view is always moved, as with SLIDING_CONTENT,
		// whereas the library's SLIDING_WINDOW style moves the whole window decor, action bar
		// included.
		if (getParent() != null)
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
		if (content != null) {
			contentParent.removeView(content);
			above.addView(content, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		if (menu.getParent() instanceof ViewGroup)
			((ViewGroup) menu.getParent()).removeView(menu);
		behind.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the menu when the content is in view, else the content.
	 */
	public void toggle() {
		setMenuShowing(!menuShowing);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.width = width > behindOffset ? width - behindOffset : LayoutParams.MATCH_PARENT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placeContent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			edgeTouch = menuShowing ? onContent(downX) : onEdge(downX);
			// a touch on the content beside the shown menu is the menu's
			return menuShowing && edgeTouch;
		case MotionEvent.ACTION_MOVE:
			return edgeTouch && Math.abs(event.getX() - downX) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			edgeTouch = menuShowing ? onContent(downX) : onEdge(downX);
			return edgeTouch;
		case MotionEvent.ACTION_UP:
			if (edgeTouch) {
				float dx = event.getX() - downX;
				float inward = mode == LEFT ? dx : -dx;
				if (!menuShowing && inward > touchSlop)
					setMenuShowing(true);
				else if (menuShowing && (Math.abs(dx) <= touchSlop || inward < -touchSlop))
					setMenuShowing(false);
			}
			edgeTouch = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			edgeTouch = false;
			return true;
		default:
			return edgeTouch;
		}
	}

	private boolean onEdge(float x) {
		if (touchModeAbove != TOUCHMODE_MARGIN)
			return false;
		return mode == LEFT ? x <= touchMargin : x >= getWidth() - touchMargin;
	}

	private boolean onContent(float x) {
		float left = above.getLeft() + above.getTranslationX();
		return x >= left && x < left + above.getWidth();
	}

	private void setMenuShowing(boolean showing) {
		menuShowing = showing;
		placeContent();
	}

	private void placeContent() {
		int menuWidth = Math.max(0, getWidth() - behindOffset);
		float shift = menuShowing ? (mode == LEFT ? menuWidth : -menuWidth) : 0;
		above.setTranslationX(shift);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}
}
