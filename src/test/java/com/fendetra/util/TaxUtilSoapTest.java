/*
 * Tests building, signing, verifying, saving and reading SOAP messages with TaxUtil and
 * TaxUtilBin. setSendSOAPData turns settings and a pair of operation codes into a SOAPData,
 * makeSoapDataArray wraps content as an attachment, and signedSOAP signs the result; makeSoapData
 * does both in one call. verifySOAP is checked on untouched, altered and file-read messages, and
 * the attachment readers parse a result document but refuse one that names a DTD.
 */
package com.fendetra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

class TaxUtilSoapTest {

	@TempDir
	File folder;

	/**
	 * Searches the envelope's whole owning document, header and body alike, and returns the text
	 * of the first match.
	 */
	private static String text(SOAPMessage message, String tag) throws Exception {
		return message.getSOAPPart().getEnvelope().getOwnerDocument().getElementsByTagName(tag).item(0).getTextContent();
	}

	/**
	 * Returns the first attachment; on a message without one, the iterator's next() throws.
	 */
	private static AttachmentPart attachment(SOAPMessage message) {
		return (AttachmentPart) message.getAttachments().next();
	}

	/** A signed submit request (01/01) that carries content as its attachment. */
	private static SOAPMessage submitRequest(TaxUtil taxUtil, Properties prop, byte[] content) throws Exception {
		// Codes 01 and 01 map to the TaxInvoiceSubmit action in the table of the next test, and
		// the count argument is 1.
		SOAPData soapData = taxUtil.setSendSOAPData(prop, 1, "01", "01", "http://localhost/submit");
		return taxUtil.signedSOAP(taxUtil.makeSoapDataArray(content, soapData));
	}

	@Test
	void setSendSOAPDataGivesTheActionOfEachOperation() throws Exception {
		Properties prop = TestSupport.settings(TestSupport.SHA256_SENDER);
		TaxUtil taxUtil = new TaxUtil(prop);
		// Each row maps the two code arguments to the suffix expected after the common action URL;
		// the six rows pair 01, 02 and 03 with 01 and 02.
		String[][] actions = { { "01", "01", "TaxInvoiceSubmit" }, { "01", "02", "TaxInvoiceRecvAck" },
				{ "02", "01", "ResultsSubmit" }, { "02", "02", "ResultsRecvAck" },
				{ "03", "01", "ResultsReqSubmit" }, { "03", "02", "ResultsReqRecvAck" } };

		for (String[] action : actions) {
			SOAPData soapData = taxUtil.setSendSOAPData(prop, 2, action[0], action[1], "http://localhost/to");
			assertEquals("http://www.kec.or.kr/standard/Tax/" + action[2], soapData.getWsaAction());
		}
		SOAPData submit = taxUtil.setSendSOAPData(prop, 2, "01", "01", "http://localhost/to");
		// The submit ID is expected as from_party_id, today's date as yyyyMMdd and 32 lowercase
		// hex characters, joined by hyphens.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(submit.getSubmitID().matches("1234567890-" + today + "-[0-9a-f]{32}"), submit.getSubmitID());
		// The count passed as 2 comes back zero-padded to three digits, and the reference ID comes
		// from the reference_cid setting.
		assertEquals("002", submit.getTotalCount());
		assertEquals("TaxInvoicePackage", submit.getReferenceID());
	}

	@Test
	void aSignedRequestCarriesTheEncryptedPackage() throws Exception {
		Properties prop = TestSupport.settings(TestSupport.SHA256_SENDER);
		TaxUtil taxUtil = new TaxUtil(prop);
		Document signed = taxUtil.signXML(TestSupport.invoice(taxUtil, 330000));
		// The signed invoice is packaged as one document and encrypted for the recipient, so the
		// attachment carries real envelope bytes.
		byte[] envelope = taxUtil.encData(taxUtil.packaging(new ArrayList<>(List.of(signed)), null, 1));

		SOAPMessage request = submitRequest(taxUtil, prop, envelope);
		// The one-call path is held to the same checks as signedSOAP, plus the Version element
		// from tax_invoice_xml_version and the second ds:Reference.
		SOAPMessage oneCall = taxUtil.makeSoapData(envelope, taxUtil.setSendSOAPData(prop, 1, "01", "01", "http://localhost/submit"));

		assertEquals("TaxInvoicePackage", attachment(request).getContentId());
		assertArrayEquals(envelope, attachment(request).getRawContentBytes());
		assertFalse(text(request, "ds:SignatureValue").isEmpty());
		assertTrue(taxUtil.verifySOAP(request));
		assertArrayEquals(envelope, attachment(oneCall).getRawContentBytes());
		assertFalse(text(oneCall, "ds:SignatureValue").isEmpty());
		assertEquals("3.0", text(oneCall, "Version"));
		assertTrue(taxUtil.verifySOAP(oneCall));
		// The second reference points at the attachment by content ID and uses the
		// attachment-content signature transform, which is why the altered-attachment test below
		// fails verification.
		Element attachmentReference = (Element) oneCall.getSOAPPart().getElementsByTagName("ds:Reference").item(1);
		assertEquals("cid:TaxInvoicePackage", attachmentReference.getAttribute("URI"));
		assertEquals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform",
				((Element) attachmentReference.getElementsByTagName("Transform").item(0)).getAttribute("Algorithm"));

		TaxUtilBin taxUtilBin = new TaxUtilBin(prop);
		SOAPMessage oneCallBin = taxUtilBin.makeSoapData(envelope, taxUtilBin.setSendSOAPData(prop, 1, "01", "01", "http://localhost/submit"));
		assertEquals("3.0", text(oneCallBin, "Version"));
		assertTrue(taxUtilBin.verifySOAP(oneCallBin));
	}

	@Test
	void withoutTheKeyFileNothingIsSigned() throws Exception {
		// Only the certificate is copied, so the configured folder has no signPri.key, and all
		// three signing paths are expected to return null.
		Files.copy(new File(TestSupport.SHA256_SENDER, "signCert.der").toPath(), new File(folder, "signCert.der").toPath());
		Properties prop = TestSupport.settings(folder.getPath() + "/");
		TaxUtil taxUtil = new TaxUtil(prop);
		SOAPData soapData = taxUtil.setSendSOAPData(prop, 1, "01", "01", "http://localhost/submit");

		assertNull(taxUtil.signedSOAP(taxUtil.makeSoapDataArray("package".getBytes(), soapData)));
		assertNull(taxUtil.makeSoapData("package".getBytes(), soapData));
		assertNull(taxUtil.signXML(TestSupport.invoice(taxUtil, 330000)));
	}

	@Test
	void verifySOAPChecksTheBodyAndTheAttachment() throws Exception {
		Properties prop = TestSupport.settings(TestSupport.SHA256_SENDER);
		TaxUtil taxUtil = new TaxUtil(prop);
		// Null content gives a message with no attachment, and verifySOAP is still expected to
		// accept it.
		SOAPMessage withoutAttachment = taxUtil.signedSOAP(taxUtil.makeSoapDataArray(null,
				taxUtil.setSendSOAPData(prop, 1, "03", "01", "SUBMIT-1", "http://localhost/request")));
		SOAPMessage changedAttachment = submitRequest(taxUtil, prop, "package".getBytes());
		SOAPMessage changedBody = submitRequest(taxUtil, prop, "package".getBytes());

		// After signing, the attachment gets other bytes under a new content type; for the body
		// edit, saveChanges is called so the changed TotalCount is in the message that gets
		// verified.
		attachment(changedAttachment).setRawContentBytes("changed".getBytes(), 0, 7, "application/octet-stream");
		changedBody.getSOAPPart().getEnvelope().getOwnerDocument().getElementsByTagName("kec:TotalCount").item(0).setTextContent("999");
		changedBody.saveChanges();

		assertTrue(taxUtil.verifySOAP(withoutAttachment));
		assertFalse(taxUtil.verifySOAP(changedAttachment));
		assertFalse(taxUtil.verifySOAP(changedBody));
	}

	@Test
	void aSavedMessageIsReadBackAndStillVerifies() throws Exception {
		Properties prop = TestSupport.settings(TestSupport.SHA256_SENDER);
		TaxUtilBin taxUtilBin = new TaxUtilBin(prop);
		SOAPData soapData = taxUtilBin.setSendSOAPData(prop, 1, "01", "01", "http://localhost/submit");
		SOAPMessage request = taxUtilBin.signedSOAP(taxUtilBin.makeSoapDataArray("package".getBytes(), soapData));
		File saved = new File(folder, "request.txt");
		try (FileOutputStream out = new FileOutputStream(saved)) {
			// A "<SOAPPART>" line with CRLF goes before the raw message, the layout
			// getSOAPMsgFromFilepath is expected to read; both classes parse the same file.
			out.write("<SOAPPART>\r\n".getBytes());
			request.writeTo(out);
		}

		assertTrue(taxUtilBin.verifySOAP(taxUtilBin.getSOAPMsgFromFilepath(saved.getPath())));
		TaxUtil taxUtil = new TaxUtil(prop);
		SOAPMessage read = taxUtil.getSOAPMsgFromFilepath(saved.getPath());
		// Reading the file back leaves the attachment bytes unchanged.
		assertArrayEquals("package".getBytes(), attachment(read).getRawContentBytes());
		assertTrue(taxUtil.verifySOAP(read));
	}

	@Test
	void readsTheResultDocumentAttachedToAMessage() throws Exception {
		Properties prop = TestSupport.settings(TestSupport.SHA256_SENDER);
		TaxUtil taxUtil = new TaxUtil(prop);
		// Two top-level values and one nested ValidationDocument; each nested pair is expected to
		// carry its parent's name in brackets before the key.
		String result = "<ResultDocument><SubmitID>S-1</SubmitID><ResultCode>00</ResultCode>"
				+ "<ValidationDocument><IssueID>I-1</IssueID><ValidationCode>OK</ValidationCode></ValidationDocument></ResultDocument>";
		SOAPMessage message = submitRequest(taxUtil, prop, result.getBytes("UTF-8"));

		Document document = taxUtil.getDocumentBySoapAttachContent(message);
		List<String> values = new ArrayList<>();
		for (Object pair : taxUtil.getResultValueByDocument(document, "ResultDocument")) {
			values.add(String.join("=", (String[]) pair));
		}

		assertEquals(List.of("SubmitID=S-1", "ResultCode=00", "[ValidationDocument] IssueID=I-1",
				"[ValidationDocument] ValidationCode=OK"), values);

		File dtd = new File(folder, "result.dtd");
		// Loading this DTD would add a defaulted attribute; both classes are expected to throw
		// SAXParseException on the DOCTYPE instead of reading the file.
		Files.writeString(dtd.toPath(), "<!ATTLIST ResultDocument Checked CDATA \"yes\">");
		SOAPMessage withDtd = submitRequest(taxUtil, prop, ("<!DOCTYPE ResultDocument SYSTEM \"" + dtd.toURI() + "\">" + result).getBytes("UTF-8"));
		assertThrows(SAXParseException.class, () -> taxUtil.getDocumentBySoapAttachContent(withDtd));
		assertThrows(SAXParseException.class, () -> new TaxUtilBin(prop).getDocumentBySoapAttachContent(withDtd));
	}
}
