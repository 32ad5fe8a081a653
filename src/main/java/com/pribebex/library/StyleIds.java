/*
 * Holds two fixed integer style resource ids as compile-time constants.
 */
package com.pribebex.library;

public final class StyleIds {
	public static final int Widget_GifView = 0x7f0c0010;

	public static final int Switch = 0x7f0c000f;
}
