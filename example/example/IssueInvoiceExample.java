/*
 * Runs the sending path once: a properties file drives the credential writing, then a JDOM invoice
 * is serialized, parsed into DOM, signed and verified, packed with the sender's r value,
 * enveloped, and wrapped into a signed SOAP request that is verified in turn. One Properties
 * object feeds the authority, TaxUtil and the SOAP data, so every path and password comes from one
 * file. Each stage prints a line, so the output shows how far the chain got.
 */
package example;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

import ca.CertificateAuthority;

import com.fendetra.util.ExchangedDocumentEntity;
import com.fendetra.util.InvoiceePartyEntity;
import com.fendetra.util.InvoicerPartyEntity;
import com.fendetra.util.ReferencedDocumentEntity;
import com.fendetra.util.SOAPData;
import com.fendetra.util.SpecifiedMonetarySummationEntity;
import com.fendetra.util.SpecifiedOrganizationEntity;
import com.fendetra.util.SpecifiedPersonEntity;
import com.fendetra.util.TaxBillUtil;
import com.fendetra.util.TaxInvoiceDocumentEntity;
import com.fendetra.util.TaxInvoiceTradeLineItemEntity;
import com.fendetra.util.TaxInvoiceTradeSettlementEntity;
import com.fendetra.util.TaxUtil;

/**
 * A caller of the library: issues one two-line invoice and builds the signed request that submits
 * it. Credentials come from the stand-in CA (stubs/ca), written where example/etax.properties
 * points.
 */
public class IssueInvoiceExample {

	public static void main(String[] args) throws Exception {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("example/etax.properties")) {
			prop.load(in);
		}
		// The credentials are written before any TaxUtil work, and TaxUtil is given the same
		// properties, so both name the same certificate files.
		CertificateAuthority ca = new CertificateAuthority();
		ca.issueSender(prop.getProperty("send_cert_path"), prop.getProperty("send_cert_password"), true, prop.getProperty("policy_oid"));
		ca.issueRecipient(prop.getProperty("recv_cert_path"));
		System.out.println("credentials written to " + prop.getProperty("send_cert_path") + " and " + prop.getProperty("recv_cert_path"));

		// False asks for output without the tab-indented layout that TaxBillUtilTest gets with
		// true.
		String xml = TaxBillUtil.toString(buildInvoice(), false);
		System.out.println("invoice built: " + xml.length() + " characters");

		TaxUtil taxUtil = new TaxUtil(prop);
		// The invoice makes a round trip through text: the JDOM tree is serialized, then parsed
		// into the DOM Document that signXML and verifyXML work on.
		Document signed = taxUtil.signXML(taxUtil.getDocumentXmlData(xml));
		System.out.println("invoice signed: " + (signed != null));
		System.out.println("invoice verified: " + taxUtil.verifyXML(signed));

		// Packaging takes an ArrayList, so the immutable List.of result is copied. Null r values
		// make packaging take r from the sender's key, as TaxInvoicePackageTest shows. The count
		// is the list size, here 1.
		ArrayList<Document> signedList = new ArrayList<>(List.of(signed));
		byte[] pack = taxUtil.packaging(signedList, null, signedList.size());
		byte[] envelope = taxUtil.encData(pack);
		System.out.println("package: " + pack.length + " bytes, envelope: " + envelope.length + " bytes");

		// The count, operation type and message type go into the returned SOAP data, and the
		// submit ID printed below is read back from that object.
		SOAPData soapData = taxUtil.setSendSOAPData(prop, signedList.size(), taxUtil.OperationTypeSubmit,
				taxUtil.MessageTypeRequest, "http://localhost/submit");
		// makeSoapDataArray joins the envelope bytes with the SOAP data, signedSOAP signs the
		// message, and verifySOAP then checks that signature.
		SOAPMessage request = taxUtil.signedSOAP(taxUtil.makeSoapDataArray(envelope, soapData));
		System.out.println("request " + soapData.getSubmitID() + " signed: " + (request != null));
		System.out.println("request verified: " + taxUtil.verifySOAP(request));
	}

	/**
	 * Every later create call adds its section to the document that createExchangedDocument
	 * returns, in the order the sections appear in the output.
	 */
	private static org.jdom.Document buildInvoice() throws Exception {
		ExchangedDocumentEntity exchanged = new ExchangedDocumentEntity();
		exchanged.setiD("EX-0001");
		exchanged.setIssueDateTime(20261212093000L);
		exchanged.setReferencedDocumentEntity(new ReferencedDocumentEntity());
		org.jdom.Document document = TaxBillUtil.createExchangedDocument(exchanged);

		TaxInvoiceDocumentEntity invoiceDocument = new TaxInvoiceDocumentEntity();
		invoiceDocument.setIssueID("20261212-10000000-00000001");
		invoiceDocument.setTypeCode("0101");
		invoiceDocument.setIssueDateTime("20261212");
		invoiceDocument.setPurposeCode("02");
		TaxBillUtil.createTaxInvoiceDocument(document, invoiceDocument, Arrays.asList("December supply"));

		TaxInvoiceTradeSettlementEntity settlement = new TaxInvoiceTradeSettlementEntity();
		settlement.setInvoicerParty(party(new InvoicerPartyEntity(), "1234567890", "Sender Co."));
		settlement.setInvoiceeParty(party(new InvoiceePartyEntity(), "0987654321", "Recipient Co."));
		// The totals match the lines below: 100000 + 200000 = 300000 charged, 10000 + 20000 =
		// 30000 tax, and 300000 + 30000 = 330000 grand total.
		SpecifiedMonetarySummationEntity summation = new SpecifiedMonetarySummationEntity();
		summation.setChargeTotalAmount(300000);
		summation.setTaxTotalAmount(30000);
		summation.setGrandTotalAmount(330000);
		settlement.setSpecifiedMonetarySummationEntity(summation);
		TaxBillUtil.createInvoicerParty(document, settlement);
		TaxBillUtil.createInvoiceeParty(document, settlement);
		TaxBillUtil.createSpecifiedMonetarySummation(document, settlement);

		TaxBillUtil.createTaxInvoiceTradeLineItem(document,
				Arrays.asList(lineItem(1, "Paper", 100000, 10000), lineItem(2, "Toner", 200000, 20000)));
		return document;
	}

	/**
	 * Generic in the party type, so the caller gets back the invoicer or invoicee subclass it
	 * passed in; the setters throw ETaxException when a value is longer than its limit.
	 */
	private static <T extends com.fendetra.util.PartyEntity> T party(T party, String id, String name) throws Exception {
		party.setID(id);
		party.setNameText(name);
		SpecifiedOrganizationEntity organization = new SpecifiedOrganizationEntity();
		// As TaxBillUtilTest expects, the code is zero-padded and written only for the invoicee.
		// With no tax registration ID, the invoicer's organization element is left out.
		organization.setBusinessTypeCode("1");
		party.setSpecifiedOrganizationEntity(organization);
		SpecifiedPersonEntity person = new SpecifiedPersonEntity();
		person.setNameText("Manager of " + name);
		party.setSpecifiedPersonEntity(person);
		return party;
	}

	/**
	 * The sequence number is written with two digits, so 1 becomes 01, and a tax of 0 would leave
	 * the TotalTax element out.
	 */
	private static TaxInvoiceTradeLineItemEntity lineItem(long sequence, String name, long amount, long tax) {
		TaxInvoiceTradeLineItemEntity item = new TaxInvoiceTradeLineItemEntity();
		item.setSequenceNumeric(sequence);
		item.setNameText(name);
		item.setInvoiceAmount(amount);
		com.fendetra.util.TotalTaxEntity totalTax = new com.fendetra.util.TotalTaxEntity();
		totalTax.setCalculatedAmount(tax);
		item.setTotalTaxEntity(totalTax);
		return item;
	}
}
