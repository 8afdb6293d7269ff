/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. Base64 text to and from bytes; decoding skips line breaks.
 */
package fendetra;

import java.util.Arrays;

public class Base64 extends ToolkitResult {

	public byte[] contentbuf;

	public int Encode(byte[] content, int len) {
		contentbuf = java.util.Base64.getEncoder().encode(Arrays.copyOf(content, len));
		return 0;
	}

	public int Decode(byte[] content, int len) {
		try {
			contentbuf = java.util.Base64.getMimeDecoder().decode(Arrays.copyOf(content, len));
			return 0;
		} catch (IllegalArgumentException e) {
			return fail(1, "not Base64 text", e);
		}
	}
}
