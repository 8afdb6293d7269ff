/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. Takes the R value out of the sender's encrypted key, where the
 * PrivateKeyInfo carries it as the attribute 1.2.410.200004.10.1.1.3, a BIT STRING.
 */
package fendetra;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.util.encoders.Hex;

public class PrivateKey extends ToolkitResult {

	static final String R_VALUE_OID = "1.2.410.200004.10.1.1.3";

	/** The R value as hex text. */
	public byte[] prikeybuf;

	public int GetRFromKey(String password, byte[] keyBuf, int len) {
		ASN1Set attributes;
		try {
			attributes = decryptKey(password, keyBuf, len).getAttributes();
		} catch (Exception e) {
			return fail(1, "cannot decrypt the private key: wrong password or bad key", e);
		}
		if (attributes != null) {
			for (ASN1Encodable entry : attributes) {
				Attribute attribute = Attribute.getInstance(entry);
				if (R_VALUE_OID.equals(attribute.getAttrType().getId())) {
					byte[] r = DERBitString.getInstance(attribute.getAttrValues().getObjectAt(0)).getBytes();
					prikeybuf = Hex.encode(r);
					return 0;
				}
			}
		}
		return fail(2, "the private key carries no R value", null);
	}
}
