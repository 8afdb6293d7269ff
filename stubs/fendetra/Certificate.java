/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. Reads an X.509 certificate and checks its validity dates and
 * policy. No revocation check: there is no CA to ask.
 */
package fendetra;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public class Certificate extends ToolkitResult {

	/** OID of the certificate's signature algorithm, set by ExtractCertInfo. */
	public String signatureAlgId;
	private String confPath;

	/** Keeps the toolkit's configuration path; the stand-in reads nothing from it. */
	public void SetConfPath(String confPath) {
		this.confPath = confPath;
	}

	public int ExtractCertInfo(byte[] buf, int len) {
		try {
			signatureAlgId = certificate(buf, len).getSigAlgOID();
			return 0;
		} catch (Exception e) {
			return fail(1, "not an X.509 certificate", e);
		}
	}

	/**
	 * Fails when today lies outside the validity, or, where policyOid is not empty, when the
	 * certificatePolicies extension does not name it. The option selects revocation checks,
	 * which this stand-in does not make.
	 */
	public int ValidateCert(byte[] buf, int len, String policyOid, int option) {
		X509Certificate cert;
		try {
			cert = certificate(buf, len);
		} catch (Exception e) {
			return fail(1, "not an X.509 certificate", e);
		}
		try {
			cert.checkValidity();
		} catch (Exception e) {
			return fail(2, "the certificate is not valid today", e);
		}
		if (policyOid == null || policyOid.length() == 0) {
			return 0;
		}
		try {
			byte[] extension = cert.getExtensionValue(Extension.certificatePolicies.getId());
			if (extension != null && CertificatePolicies.getInstance(JcaX509ExtensionUtils
					.parseExtensionValue(extension)).getPolicyInformation(new ASN1ObjectIdentifier(policyOid)) != null) {
				return 0;
			}
		} catch (Exception e) {
			return fail(3, "cannot read the certificate policies", e);
		}
		return fail(4, "the certificate does not carry the policy " + policyOid, null);
	}
}
