/*
 * Decompresses gzip data held in memory. decode reads the stream in 8 KB chunks into a growing
 * buffer and returns every byte, so the whole output is held at once. Input without a gzip header
 * makes the constructor throw an IOException.
 */
package com.pribebex.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class DataCodec {

	/** Un-gzips the layout file once RC4 has been taken off. */
	public static byte[] decode(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
