/*
 * Shows one-line toast messages through a fluent builder: create or with makes an instance,
 * setMessage stores the text, and show builds and shows the toast. A static field keeps the last
 * toast shown by any instance, so the next show can cancel it first.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message that goes away by itself after about 2 seconds (a Toast, LENGTH_SHORT). A new
 * message replaces the one still on screen instead of queueing behind it.
 */
public class MessageDialog {
	/**
	 * Shared by all instances; it holds the most recent toast until the next show replaces it.
	 */
	private static Toast current;

	private final Context context;
	private CharSequence message;

	private MessageDialog(Context context) {
		this.context = context;
	}

	public static MessageDialog create(Context context) {
		return new MessageDialog(context);
	}

	/**
	 * Same as create; both return a fresh instance.
	 */
	public static MessageDialog with(Context context) {
		return new MessageDialog(context);
	}

	public MessageDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * The string is resolved at once with this instance's context.
	 */
	public MessageDialog setMessage(int resId) {
		this.message = context.getString(resId);
		return this;
	}

	public void show() {
		if (current != null) {
			current.cancel();
		}
		// The application context, so the kept toast holds no activity.
		Context appContext = context.getApplicationContext();
		// A message that was never set shows as an empty toast rather than failing.
		current = Toast.makeText(appContext != null ? appContext : context,
				message == null ? "" : message, Toast.LENGTH_SHORT);
		current.show();
	}
}
