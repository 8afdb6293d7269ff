/*
 * Stand-in for the fendetra crypto toolkit, which no registry serves: only what this project
 * calls, written from its callers. A CMS EnvelopedData for the recipient's certificate.
 */
package fendetra;

import java.util.Arrays;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class Encrypt extends ToolkitResult {

	public byte[] envelopedbuf;

	public int EncEnvelopedData(byte[] cert, int certLen, byte[] data, int dataLen) {
		try {
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate(cert, certLen)));
			envelopedbuf = generator.generate(new CMSProcessableByteArray(Arrays.copyOf(data, dataLen)),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
			return 0;
		} catch (Exception e) {
			return fail(1, "cannot make the envelope", e);
		}
	}
}
