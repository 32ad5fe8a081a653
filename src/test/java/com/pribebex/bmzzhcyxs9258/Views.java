/*
 * Static helpers the tests share for looking inside the view trees of pages and dialogs. They find
 * the first view of a type, dump the shown texts of a subtree, pick a list row by its position,
 * read the latest dialog's message, send a raw touch, and search the URIs the app has opened. Only
 * touch changes anything; the rest read views or shadow state in place.
 */
package com.pribebex.bmzzhcyxs9258;

import android.view.View;
import android.view.ViewGroup;

/** Finds the platform views inside a sample page's widget. */
final class Views {
	private Views() {
	}

	/**
	 * Depth-first and preorder: the view itself is tested before its children, and children in
	 * index order, so the result is the first match in layout order, or null when the subtree
	 * holds none.
	 */
	static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The message of the library dialog on screen. */
	static String dialogMessage() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Fails at once when the latest dialog is not showing, so a stale dialog's message is
		// never returned.
		org.junit.Assert.assertTrue(dialog.isShowing());
		return ((android.widget.TextView) dialog.findViewById(com.pribebex.library.ViewIds.message)).getText().toString();
	}

	/** A finger's down and up on this very view (one that takes touches without being clickable). */
	static void touch(View view) {
		// Both events share one down time; the up is stamped 50 ms later. Both land at (1, 1) in
		// the view's own coordinates, so no parent hit testing decides which view gets them.
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Whether the app handed an intent holding this text to another app. */
	static boolean opened(host.Device device, String part) {
		for (String uri : device.opened()) {
			if (uri.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** The shown texts inside a view, in view order, each followed by "|". */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		texts(view, out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees add nothing
		// to the dump.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** The row a list widget shows for a data position (its "position"), or null. */
	static com.pribebex.bmzzhcyxs9258.widget.MXView row(View list, int position) {
		// Only the first AbsListView inside the widget is searched, and only its current children,
		// so a position without an attached row gives null.
		android.widget.AbsListView rows = first(list, android.widget.AbsListView.class);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View child = rows.getChildAt(i);
			if (child instanceof com.pribebex.bmzzhcyxs9258.widget.MXView
					&& String.valueOf(position).equals(((com.pribebex.bmzzhcyxs9258.widget.MXView) child).getString("position"))) {
				return (com.pribebex.bmzzhcyxs9258.widget.MXView) child;
			}
		}
		return null;
	}
}
