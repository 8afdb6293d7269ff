/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. A digest, given as Base64 text, since the callers write it
 * straight into ds:DigestValue.
 */
package fendetra;

import java.security.MessageDigest;
import java.util.Arrays;

public class Hash extends ToolkitResult {

	public byte[] contentbuf;
	private int algorithm;

	/** 2 for SHA-1, 3 for SHA-256. */
	public void SetHashAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}

	public int GetHash(byte[] data, int len) {
		String name = algorithm == 2 ? "SHA-1" : algorithm == 3 ? "SHA-256" : null;
		if (name == null) {
			return fail(1, "unknown hash algorithm " + algorithm, null);
		}
		try {
			byte[] digest = MessageDigest.getInstance(name).digest(Arrays.copyOf(data, len));
			contentbuf = java.util.Base64.getEncoder().encode(digest);
			return 0;
		} catch (Exception e) {
			return fail(2, "hash failed", e);
		}
	}
}
