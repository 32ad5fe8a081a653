/*
 * Holds the logo_url string of a QR image, returned as stored.
 */
package com.pribebex.library.attr;

public class QRImgAttr extends BaseAttr {
	private String logo_url;

	public String getLogo_url() {
		return logo_url;
	}
}
