// Stand-in for the (obfuscated) kbeanie image-chooser library: e is its ImageChooserListener,
// told the chosen image or why there is none.
package com.b.a.a;

public interface e {

	void onImageChosen(b image);

	void onError(String reason);
}
