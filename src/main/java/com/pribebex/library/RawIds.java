/*
 * Holds one fixed integer resource id for a raw resource.
 */
package com.pribebex.library;

public final class RawIds {
	public static final int lua = 0x7f060001;
}
