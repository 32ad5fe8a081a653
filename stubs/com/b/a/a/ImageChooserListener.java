// Stand-in for the (obfuscated) kbeanie image-chooser library: its ImageChooserListener (there
// named e), told the chosen image or why there is none.
package com.b.a.a;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
