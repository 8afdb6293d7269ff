/*
 * Tests XML signing and verification in TaxUtil and TaxUtilBin with credentials issued by
 * TestSupport, plus envelope encryption for the recipient. Signed invoices are checked with
 * verifyXML, the two-argument verifyXML and verifyXML2, then altered through changeGrandTotal to
 * show that verification fails and that error_code and error_msg are set. Other tests cover the
 * algorithm each certificate brings, a wrong password, a policy OID the certificate lacks, signing
 * outside TaxUtil through makeSignature and addSignature, the key's R value, and opening an
 * envelope with BouncyCastle.
 */
package com.fendetra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import fendetra.Signer;

class TaxUtilSignTest {

	/**
	 * Reads the Algorithm attribute of the first element with this qualified name; if there is
	 * none, item(0) is null and the call throws.
	 */
	private static String algorithm(Document signed, String tag) {
		return ((Element) signed.getElementsByTagName(tag).item(0)).getAttribute("Algorithm");
	}

	/**
	 * Sets the first GrandTotalAmount to 1 after signing; the invoices here are built with 330000,
	 * so the signed value always changes.
	 */
	private static void changeGrandTotal(Document signed) {
		signed.getElementsByTagName("GrandTotalAmount").item(0).setTextContent("1");
	}

	@Test
	void signXMLPutsTheSignatureBeforeTheInvoiceDocumentAndItVerifies() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));

		Document signed = taxUtil.signXML(TestSupport.invoice(taxUtil, 330000));

		// Collects the root's direct children in order, so the assertion pins ds:Signature between
		// ExchangedDocument and TaxInvoiceDocument, ahead of the two line items from buildInvoice.
		List<String> sections = new ArrayList<>();
		for (Node child = signed.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
			sections.add(child.getNodeName());
		}
		assertEquals(List.of("ExchangedDocument", "ds:Signature", "TaxInvoiceDocument", "TaxInvoiceTradeSettlement",
				"TaxInvoiceTradeLineItem", "TaxInvoiceTradeLineItem"), sections);
		assertTrue(taxUtil.verifyXML(signed));
		assertTrue(taxUtil.verifyXML(signed, 1));
		assertTrue(taxUtil.verifyXML2(signed, 1));
	}

	@Test
	void eachCertificateSignsWithItsOwnAlgorithm() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));

		Document sha256 = taxUtil.signXML(TestSupport.invoice(taxUtil, 330000));
		// This overload takes a certificate folder and password instead of the configured ones,
		// here the folder whose certificate was signed with SHA-1 with RSA.
		Document sha1 = taxUtil.signXML(TestSupport.invoice(taxUtil, 330000), TestSupport.SHA1_SENDER, TestSupport.PASSWORD);

		// The signature and digest method URIs follow the signing certificate, SHA-256 for one and
		// SHA-1 for the other, and the same TaxUtil verifies both.
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", algorithm(sha256, "ds:SignatureMethod"));
		assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", algorithm(sha256, "ds:DigestMethod"));
		assertEquals("http://www.w3.org/2000/09/xmldsig#rsa-sha1", algorithm(sha1, "ds:SignatureMethod"));
		assertEquals("http://www.w3.org/2000/09/xmldsig#sha1", algorithm(sha1, "ds:DigestMethod"));
		assertTrue(taxUtil.verifyXML(sha256));
		assertTrue(taxUtil.verifyXML(sha1));
	}

	@Test
	void taxUtilBinSignsWithCredentialsGivenAsBytes() throws Exception {
		// send_cert_path is left empty; the certificate and key reach signXML as bytes read from
		// the SHA-256 sender folder.
		Properties prop = TestSupport.settings("");
		TaxUtilBin taxUtil = new TaxUtilBin(prop);
		Document invoice = taxUtil.getDocumentXmlData(TaxBillUtil.toString(TestSupport.buildInvoice(330000), false));

		Document signed = taxUtil.signXML(invoice, TestSupport.read(TestSupport.SHA256_SENDER + "signCert.der"),
				TestSupport.read(TestSupport.SHA256_SENDER + "signPri.key"), TestSupport.PASSWORD);

		assertTrue(taxUtil.verifyXML(signed));
		changeGrandTotal(signed);
		assertFalse(taxUtil.verifyXML(signed));
	}

	@Test
	void aWrongPasswordIsReportedAndNothingIsSigned() throws Exception {
		Properties prop = TestSupport.settings(TestSupport.SHA256_SENDER);
		// This password cannot open signPri.key; both classes are expected to return null from
		// signXML and record a non-zero error code instead of throwing.
		prop.setProperty("send_cert_password", "wrong-password");
		TaxUtil taxUtil = new TaxUtil(prop);
		TaxUtilBin taxUtilBin = new TaxUtilBin(prop);

		assertNull(taxUtil.signXML(TestSupport.invoice(taxUtil, 330000)));
		assertNotEquals(0, taxUtil.getError_code());
		assertNull(taxUtilBin.signXML(TestSupport.invoice(taxUtil, 330000)));
		assertNotEquals(0, taxUtilBin.getError_code());
	}

	@Test
	void aChangedAmountDoesNotVerify() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		Document signed = taxUtil.signXML(TestSupport.invoice(taxUtil, 330000));

		changeGrandTotal(signed);

		assertFalse(taxUtil.verifyXML(signed));
		assertFalse(taxUtil.verifyXML2(signed, 1));
		assertFalse(taxUtil.verifyXML(signed, 1));
		// error_msg holds the reason from the last call; a changed amount is expected to fail at
		// the digest comparison.
		assertTrue(taxUtil.getError_msg().startsWith("strDigestValue : "), taxUtil.getError_msg());
	}

	@Test
	void aCertificateWithoutTheConfiguredPolicyDoesNotVerify() throws Exception {
		TaxUtil signer = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		Properties otherPolicy = TestSupport.settings(TestSupport.SHA256_SENDER);
		// The verifier requires an OID other than the one the CA wrote into the certificate, so
		// verification fails on the certificate although the signed document is untouched.
		otherPolicy.setProperty("policy_oid", "1.2.410.200004.5.2.1.9");
		TaxUtil verifier = new TaxUtil(otherPolicy);

		Document signed = signer.signXML(TestSupport.invoice(signer, 330000));

		assertFalse(verifier.verifyXML(signed));
		assertNotEquals(0, verifier.getError_code());
		assertTrue(verifier.getError_msg().startsWith("certificate is not valid!"), verifier.getError_msg());
		assertFalse(verifier.verifyXML2(signed, 1));
	}

	@Test
	void aSignatureMadeOutsideOverMakeSignatureVerifies() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		byte[] cert = TestSupport.read(TestSupport.SHA256_SENDER + "signCert.der");
		byte[] key = TestSupport.read(TestSupport.SHA256_SENDER + "signPri.key");
		Document invoice = TestSupport.invoice(taxUtil, 330000);

		// makeSignature gives the bytes to sign for this certificate, Signer signs them with the
		// same certificate and key, and the test expects 0 before handing the Base64 of signedbuf
		// to addSignature.
		byte[] toSign = taxUtil.makeSignature(invoice, cert);
		Signer signer = new Signer();
		assertEquals(0, signer.GetSignedDataP1Ex(cert, cert.length, key, key.length, TestSupport.PASSWORD, toSign, toSign.length));
		Document signed = taxUtil.addSignature(invoice, java.util.Base64.getEncoder().encodeToString(signer.signedbuf));

		assertTrue(taxUtil.verifyXML(signed));
	}

	@Test
	void getRandomGivesTheRValueOfTheSendersKey() throws Exception {
		// issueCredentials returns the cached R bytes from the SHA-256 sender's key; after a
		// signing, getRandom is expected to return them as hex text bytes, and null once the
		// password no longer opens the key.
		byte[] r = TestSupport.issueCredentials();
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		taxUtil.signXML(TestSupport.invoice(taxUtil, 330000));

		assertEquals(Hex.toHexString(r), new String(taxUtil.getRandom()));
		taxUtil.setSendCertPassword("wrong-password");
		assertNull(taxUtil.getRandom());
	}

	@Test
	void encDataMakesAnEnvelopeThatTheRecipientOpens() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		byte[] pack = "package bytes".getBytes();

		// encData encrypts for the certificate under recv_cert_path; the test opens the CMS
		// envelope with the recipient's unencrypted PKCS#8 key through its first recipient info
		// and expects the original bytes back.
		byte[] envelope = taxUtil.encData(pack);

		java.security.PrivateKey recipientKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(TestSupport.read(TestSupport.RECIPIENT + "kmPri.key")));
		RecipientInformation recipient = new CMSEnvelopedData(envelope).getRecipientInfos().getRecipients().iterator().next();
		assertArrayEquals(pack, recipient.getContent(new JceKeyTransEnvelopedRecipient(recipientKey)));
	}
}
