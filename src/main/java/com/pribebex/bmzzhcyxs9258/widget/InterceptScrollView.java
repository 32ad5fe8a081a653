/*
 * Vertical ScrollView that passes mostly horizontal drags on to its children instead of
 * intercepting them, by adding up absolute movement in each gesture since ACTION_DOWN.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

class InterceptScrollView extends ScrollView {
	final MXScrollView scrollParent;

	private float lastX;
	private float lastY;

	private float totalDeltaX;
	private float totalDeltaY;

	public InterceptScrollView(MXScrollView scrollView, Context context) {
		super(context);
		scrollParent = scrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Totals reset on every new gesture so earlier drags never bias the comparison.
			totalDeltaY = 0;
			totalDeltaX = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - lastX;
			float dy = ev.getY() - lastY;

			dx = Math.abs(dx);
			dy = Math.abs(dy);

			totalDeltaX += dx;
			totalDeltaY += dy;

			lastX = ev.getX();
			lastY = ev.getY();
			// Once horizontal travel exceeds vertical, e.g. totals 30 and 12, interception is
			// declined and children keep the events; ties fall through to ScrollView's own
			// decision.
			if (totalDeltaX > totalDeltaY) {
				return false;
			}

			break;

		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

}
