// Stand-in for the (obfuscated) kbeanie image-chooser library: its ChosenImage (there named b),
// the chosen image as local files.
package com.b.a.a;

public class ChosenImage {

	private final String original;
	private final String thumbnail;

	public ChosenImage(String original, String thumbnail) {
		this.original = original;
		this.thumbnail = thumbnail;
	}

	/** Path of a small copy for showing (the original when none was made). */
	public String getFileThumbnail() {
		return thumbnail;
	}

	/** Path of the full-size image. */
	public String getFilePathOriginal() {
		return original;
	}

	@Override
	public String toString() {
		return "ChosenImage[original=" + original + ", thumbnail=" + thumbnail + "]";
	}
}
