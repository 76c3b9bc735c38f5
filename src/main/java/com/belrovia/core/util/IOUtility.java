/*
 * Turns an input stream into a string by collecting every byte first and decoding once at the end.
 */
package com.belrovia.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtility {
	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			// Decoding only after the last read keeps a multi-byte UTF-8 character whole even when
			// two reads split it.
			return bytes.toString("UTF-8");
		} finally {
			inputStream.close();
		}
	}
}
