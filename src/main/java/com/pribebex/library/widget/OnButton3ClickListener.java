/*
 * Each dialog calls the overload matching its own static type; overriding a different one leaves
 * the click with no effect.
 */
package com.pribebex.library.widget;

/**
 * Click on a dialog's third button. The dialog passes itself; a listener overrides the overload of
 * its dialog class and dismisses the dialog itself when it should close.
 */
public interface OnButton3ClickListener {

	default void onClick(CustomDialog dialog) {
	}

	default void onClick(MXDialog dialog) {
	}
}
