/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. Checks a PKCS#1 v1.5 RSA signature with a certificate's key.
 */
package fendetra;

import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class Verifier extends ToolkitResult {

	public int VerSignedDataP1(byte[] cert, int certLen, byte[] signature, int sigLen,
			byte[] data, int dataLen) {
		try {
			X509Certificate certificate = certificate(cert, certLen);
			Signature verifier = Signature.getInstance(signatureAlgorithm(certificate));
			verifier.initVerify(certificate.getPublicKey());
			verifier.update(Arrays.copyOf(data, dataLen));
			if (verifier.verify(Arrays.copyOf(signature, sigLen))) {
				return 0;
			}
			return fail(1, "the signature does not match the data", null);
		} catch (Exception e) {
			return fail(2, "cannot check the signature", e);
		}
	}
}
