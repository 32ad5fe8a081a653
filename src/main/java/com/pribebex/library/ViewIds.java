/*
 * Holds fixed integer view ids as compile-time constants. Because they are static final ints,
 * callers inline the values at build time, so changing one here means rebuilding its callers.
 */
package com.pribebex.library;

public final class ViewIds {
	public static final int button = 0x7f070048;
	public static final int button2 = 0x7f070049;
	public static final int button3 = 0x7f07004a;
	public static final int center = 0x7f070032;
	public static final int loading = 0x7f070069;
	public static final int loading_text = 0x7f07006a;
	public static final int loading_container = 0x7f070068;
	public static final int btnClose = 0x7f070062;
	public static final int btnPicture = 0x7f070063;
	public static final int btnTakePicture = 0x7f070064;
	public static final int title = 0x7f070046;
	public static final int message = 0x7f070047;
}
