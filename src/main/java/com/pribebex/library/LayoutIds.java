/*
 * Holds fixed integer resource ids for three layouts as compile-time constants.
 */
package com.pribebex.library;

public final class LayoutIds {
	public static final int alert_dialog = 0x7f030002;
	public static final int loading_dialog = 0x7f03000d;
	public static final int image_chooser_dialog = 0x7f03000b;
}
