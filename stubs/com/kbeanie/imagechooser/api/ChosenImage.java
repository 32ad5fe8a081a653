// Stand-in for the kbeanie image-chooser library's ChosenImage: the chosen image as local files.
package com.kbeanie.imagechooser.api;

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
