/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. A PKCS#1 v1.5 RSA signature with the sender's encrypted key.
 */
package fendetra;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

public class Signer extends ToolkitResult {

	public byte[] signedbuf;
	private String confPath;

	/** Keeps the toolkit's configuration path; the stand-in reads nothing from it. */
	public void SetConfPath(String confPath) {
		this.confPath = confPath;
	}

	/**
	 * Signs data with SHA-256 where the certificate is signed with sha256WithRSA, SHA-1 otherwise.
	 */
	public int GetSignedDataP1Ex(byte[] cert, int certLen, byte[] priKey, int priKeyLen,
			String password, byte[] data, int dataLen) {
		PrivateKeyInfo keyInfo;
		try {
			keyInfo = decryptKey(password, priKey, priKeyLen);
		} catch (Exception e) {
			return fail(1, "cannot decrypt the private key: wrong password or bad key", e);
		}
		try {
			// the key is given to the JDK without its attributes (the R value)
			PrivateKeyInfo bare = new PrivateKeyInfo(keyInfo.getPrivateKeyAlgorithm(), keyInfo.parsePrivateKey());
			Signature signature = Signature.getInstance(signatureAlgorithm(certificate(cert, certLen)));
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bare.getEncoded())));
			signature.update(Arrays.copyOf(data, dataLen));
			signedbuf = signature.sign();
			return 0;
		} catch (Exception e) {
			return fail(2, "signing failed", e);
		}
	}
}
