/*
 * Its single abstract method lets it be given as a lambda.
 */
package com.pribebex.library.widget;

/**
 * Called once a dialog has been dismissed, by its button, by dismiss() or by a cancel.
 */
public interface OnDismissListener {
	void onDismiss();
}
