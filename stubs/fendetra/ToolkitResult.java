/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves and which is not fetched.
 * Not a class of that toolkit: the error fields that each of its classes carries, and the small
 * parsing helpers that they share, done with the JDK and BouncyCastle.
 */
package fendetra;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

abstract class ToolkitResult {

	/** 0 after success; the number of the failure otherwise. */
	public int errcode;
	public String errmessage = "";
	public String errdetailmessage = "";

	static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";

	/** Sets the error fields and returns the code, for a method to return it. */
	int fail(int code, String message, Exception cause) {
		errcode = code;
		errmessage = message;
		errdetailmessage = cause == null ? "" : String.valueOf(cause);
		return code;
	}

	static X509Certificate certificate(byte[] buf, int len) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Arrays.copyOf(buf, len)));
	}

	/** The signature algorithm that a key of this certificate signs with. */
	static String signatureAlgorithm(X509Certificate cert) {
		return SHA256_WITH_RSA.equals(cert.getSigAlgOID()) ? "SHA256withRSA" : "SHA1withRSA";
	}

	/** Decrypts a password-encrypted PKCS#8 key; a wrong password throws. */
	static PrivateKeyInfo decryptKey(String password, byte[] buf, int len) throws Exception {
		return new PKCS8EncryptedPrivateKeyInfo(Arrays.copyOf(buf, len)).decryptPrivateKeyInfo(
				new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider())
						.build(password.toCharArray()));
	}
}
