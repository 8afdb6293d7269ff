/*
 * Stand-in for the certificate authority that issues the sender's signing credentials and the
 * recipient's key-management certificate: a server that can't be had here. It writes the files
 * that the project reads, in the formats that the fendetra stand-in reads them:
 * - a sender folder: signCert.der (X.509 DER, signed with SHA-256 or SHA-1 with RSA as asked,
 *   naming a certificatePolicies OID) and signPri.key (a password-encrypted PKCS#8 key whose
 *   PrivateKeyInfo carries a random R value as the attribute 1.2.410.200004.10.1.1.3);
 * - a recipient folder: kmCert.der and kmPri.key, an unencrypted PKCS#8 key, so that the
 *   recipient can open an envelope.
 * Tests and the example use it; no key or certificate is committed.
 */
package ca;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;

public class CertificateAuthority {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private final X500Name name = new X500Name("CN=Stand-in CA");
	private final KeyPair caKeys;
	private final SecureRandom random = new SecureRandom();

	public CertificateAuthority() throws Exception {
		caKeys = newKeyPair();
	}

	/**
	 * Writes signCert.der and signPri.key into folder, and returns the R value put into the key.
	 * A null policyOid leaves the certificatePolicies extension out.
	 */
	public byte[] issueSender(String folder, String password, boolean sha256, String policyOid) throws Exception {
		KeyPair keys = newKeyPair();
		byte[] r = new byte[20];
		random.nextBytes(r);
		PrivateKeyInfo plain = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
		PrivateKeyInfo withR = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
				new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(r)))));
		byte[] encryptedKey = new PKCS8EncryptedPrivateKeyInfoBuilder(withR).build(
				new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(new BouncyCastleProvider())
						.setPassword(password.toCharArray()).build())
				.getEncoded();
		write(folder, "signCert.der", certificate("CN=Sender", keys, sha256 ? "SHA256withRSA" : "SHA1withRSA", policyOid));
		write(folder, "signPri.key", encryptedKey);
		return r;
	}

	/** Writes kmCert.der and kmPri.key into folder. */
	public void issueRecipient(String folder) throws Exception {
		KeyPair keys = newKeyPair();
		write(folder, "kmCert.der", certificate("CN=Recipient", keys, "SHA256withRSA", null));
		write(folder, "kmPri.key", keys.getPrivate().getEncoded());
	}

	private byte[] certificate(String subject, KeyPair keys, String algorithm, String policyOid) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(64, random),
				new Date(now - DAY), new Date(now + 365 * DAY), new X500Name(subject), keys.getPublic());
		if (policyOid != null) {
			builder.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policyOid))));
		}
		return builder.build(new JcaContentSignerBuilder(algorithm).build(caKeys.getPrivate())).getEncoded();
	}

	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static void write(String folder, String file, byte[] content) throws Exception {
		File dir = new File(folder);
		dir.mkdirs();
		Files.write(new File(dir, file).toPath(), content);
	}
}
