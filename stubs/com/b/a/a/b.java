// Stand-in for the (obfuscated) kbeanie image-chooser library: b is its ChosenImage, the chosen
// image as local files.
package com.b.a.a;

public class b {

	private final String original;
	private final String thumbnail;

	public b(String original, String thumbnail) {
		this.original = original;
		this.thumbnail = thumbnail;
	}

	/** Path of a small copy for showing (the original when none was made). */
	public String oOOO() {
		return thumbnail;
	}

	/** Path of the full-size image. */
	public String OOOo() {
		return original;
	}

	@Override
	public String toString() {
		return "b[original=" + original + ", thumbnail=" + thumbnail + "]";
	}
}
