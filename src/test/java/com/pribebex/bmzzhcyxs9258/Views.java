package com.pribebex.bmzzhcyxs9258;

import android.view.View;
import android.view.ViewGroup;

/** Finds the platform views inside a sample page's widget. */
final class Views {
	private Views() {
	}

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
}
