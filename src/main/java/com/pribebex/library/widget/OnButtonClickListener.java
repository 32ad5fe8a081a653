/*
 * Four empty default overloads, one per dialog class. The dialog's static type at the call picks
 * which one runs, so overriding the wrong overload does nothing. With no abstract method, the
 * interface cannot be a lambda.
 */
package com.pribebex.library.widget;

/**
 * Click on a dialog's first button. The dialog passes itself; a listener overrides the overload of
 * its dialog class and dismisses the dialog itself when it should close.
 */
public interface OnButtonClickListener {

	default void onClick(NoticeDialog dialog) {
	}

	default void onClick(PromptDialog dialog) {
	}

	default void onClick(CustomDialog dialog) {
	}

	default void onClick(MXDialog dialog) {
	}
}
