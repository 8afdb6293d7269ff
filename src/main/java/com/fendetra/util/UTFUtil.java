package com.fendetra.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Tells whether bytes read from a file are UTF-8, so that other encodings can be converted.
 */
public class UTFUtil {
	
	/**
	 * True when the length bytes from offset are well-formed UTF-8.
	 */
	public static boolean isUTF8(byte[] buf, int offset, int length) {
		try {
			// A new decoder reports malformed input by throwing rather than replacing it. An empty
			// range counts as valid. A bad offset or length throws IndexOutOfBoundsException.
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(buf, offset, length));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
