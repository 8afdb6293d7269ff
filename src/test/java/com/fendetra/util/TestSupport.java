/*
 * Shared fixtures for the TaxUtil tests. issueCredentials has a CertificateAuthority write SHA-256
 * and SHA-1 sender credentials and a recipient key pair under target/test-credentials once per
 * JVM, and caches the SHA-256 sender's R value. settings calls it first, so any test that builds
 * settings finds the files in place, then fills the Properties that TaxUtil and TaxUtilBin take.
 * invoice writes the entity tree from buildInvoice to a string through TaxBillUtil and parses it
 * with TaxUtil.
 */
package com.fendetra.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

import ca.CertificateAuthority;

/**
 * Credentials from the stand-in CA, made once for the test run, the settings that point at them,
 * and an invoice built through TaxBillUtil as a caller builds it.
 */
public final class TestSupport {

	/**
	 * Encrypts both senders' keys and is passed for signing in every test.
	 */
	public static final String PASSWORD = "test-password";
	/**
	 * Goes into each sender certificate's certificatePolicies extension and into the policy_oid
	 * setting, so verification accepts them unless a test sets another OID.
	 */
	public static final String POLICY_OID = "1.2.410.200004.5.2.1.2";
	/**
	 * A relative path, resolved against the JVM's working directory.
	 */
	private static final String BASE = "target/test-credentials/";
	public static final String SHA256_SENDER = BASE + "sha256/";
	public static final String SHA1_SENDER = BASE + "sha1/";
	public static final String RECIPIENT = BASE + "recipient/";

	/**
	 * Null until the first issueCredentials call; it also marks whether the folders were written
	 * in this JVM.
	 */
	private static byte[] sha256SenderR;

	private TestSupport() {
	}

	/** The R value that the CA put into the SHA-256 sender's key. */
	public static synchronized byte[] issueCredentials() throws Exception {
		// synchronized plus the null check run the three issue calls once even under parallel
		// tests; a fresh JVM issues new keys and overwrites the files, so no test relies on keys
		// from an earlier run.
		if (sha256SenderR == null) {
			CertificateAuthority ca = new CertificateAuthority();
			sha256SenderR = ca.issueSender(SHA256_SENDER, PASSWORD, true, POLICY_OID);
			ca.issueSender(SHA1_SENDER, PASSWORD, false, POLICY_OID);
			ca.issueRecipient(RECIPIENT);
		}
		return sha256SenderR;
	}

	public static Properties settings(String sendCertPath) throws Exception {
		issueCredentials();
		Properties prop = new Properties();
		// By XPath semantics, this selects every node that is neither ds:Signature nor inside it.
		prop.setProperty("xpath_query", "not(ancestor-or-self::ds:Signature)");
		prop.setProperty("policy_oid", POLICY_OID);
		// Tests vary only this folder: the SHA-256 or SHA-1 sender, empty for credentials passed
		// as bytes, or a temporary folder without a key.
		prop.setProperty("send_cert_path", sendCertPath);
		prop.setProperty("send_cert_password", PASSWORD);
		prop.setProperty("recv_cert_path", RECIPIENT);
		prop.setProperty("reference_cid", "TaxInvoicePackage");
		prop.setProperty("license", "");
		prop.setProperty("verify_option", "1");
		prop.setProperty("tax_invoice_xml_version", "3.0");
		// The SOAP test expects this value at the start of the submit ID.
		prop.setProperty("from_party_id", "1234567890");
		prop.setProperty("from_party_name", "Sender");
		prop.setProperty("to_party_id", "0987654321");
		prop.setProperty("to_party_name", "Recipient");
		prop.setProperty("reply_to", "http://localhost/reply");
		prop.setProperty("reg_number", "1234567890");
		return prop;
	}

	public static byte[] read(String path) throws Exception {
		return java.nio.file.Files.readAllBytes(new File(path).toPath());
	}

	/** The invoice as TaxUtil reads it, with the given grand total. */
	public static Document invoice(TaxUtil taxUtil, long grandTotal) throws Exception {
		// The JDOM tree is written to a string and parsed again into the W3C DOM form that TaxUtil
		// signs.
		return taxUtil.getDocumentXmlData(TaxBillUtil.toString(buildInvoice(grandTotal), false));
	}

	/** A whole invoice with every part that TaxBillUtil writes, and two line items. */
	public static org.jdom.Document buildInvoice(long grandTotal) throws Exception {
		// Parts are added in the order the signed document's top-level children are checked:
		// ExchangedDocument, TaxInvoiceDocument, the settlement, then the line items; later calls
		// add to the document returned here.
		ExchangedDocumentEntity exchanged = new ExchangedDocumentEntity();
		exchanged.setiD("EX-1");
		exchanged.setIssueDateTime(20261212093000L);
		ReferencedDocumentEntity referenced = new ReferencedDocumentEntity();
		referenced.setiD("REF-1");
		exchanged.setReferencedDocumentEntity(referenced);
		org.jdom.Document document = TaxBillUtil.createExchangedDocument(exchanged);

		TaxInvoiceDocumentEntity invoiceDocument = new TaxInvoiceDocumentEntity();
		invoiceDocument.setIssueID("ISSUE-1");
		invoiceDocument.setTypeCode("0101");
		invoiceDocument.setIssueDateTime("20261212");
		invoiceDocument.setPurposeCode("02");
		invoiceDocument.setAmendmentStatusCode("01");
		ReferencedImportDocumentEntity importDocument = new ReferencedImportDocumentEntity();
		importDocument.setiD("IMP-1");
		importDocument.setItemQuantity(5);
		AcceptablePeriodEntity period = new AcceptablePeriodEntity();
		period.setStartDateTime("20261201");
		period.setEndDateTime("20261231");
		importDocument.setAcceptablePeriodEntity(period);
		invoiceDocument.setReferencedImportDocumentEntity(importDocument);
		TaxBillUtil.createTaxInvoiceDocument(document, invoiceDocument, Arrays.asList("first note", "second note"));

		TaxInvoiceTradeSettlementEntity settlement = new TaxInvoiceTradeSettlementEntity();
		InvoicerPartyEntity invoicer = party(new InvoicerPartyEntity(), "1111111111", "Invoicer");
		invoicer.setDefinedContactEntity(contact(new DefinedContactEntity(), "invoicer"));
		InvoiceePartyEntity invoicee = party(new InvoiceePartyEntity(), "2222222222", "Invoicee");
		invoicee.setPrimaryDefinedContact(contact(new PrimaryDefinedContact(), "primary"));
		invoicee.setSecondaryDefinedContact(contact(new SecondaryDefinedContact(), "secondary"));
		BrokerPartyEntity broker = party(new BrokerPartyEntity(), "3333333333", "Broker");
		broker.setDefinedContactEntity(contact(new DefinedContactEntity(), "broker"));
		settlement.setInvoicerParty(invoicer);
		settlement.setInvoiceeParty(invoicee);
		settlement.setBrokerParty(broker);
		SpecifiedMonetarySummationEntity summation = new SpecifiedMonetarySummationEntity();
		// Charge 300000 plus tax 30000 gives 330000, the grand total the tests pass and the cash
		// paid below.
		summation.setChargeTotalAmount(300000);
		summation.setTaxTotalAmount(30000);
		summation.setGrandTotalAmount(grandTotal);
		settlement.setSpecifiedMonetarySummationEntity(summation);
		TaxBillUtil.createInvoicerParty(document, settlement);
		TaxBillUtil.createInvoiceeParty(document, settlement);
		TaxBillUtil.createBrokerParty(document, settlement);
		SpecifiedPaymentMeansEntity cash = new SpecifiedPaymentMeansEntity();
		cash.setTypeCode("10");
		cash.setPaidAmount(330000);
		TaxBillUtil.createSpecifiedPaymentMeans(document, Arrays.asList(cash));
		TaxBillUtil.createSpecifiedMonetarySummation(document, settlement);

		List<TaxInvoiceTradeLineItemEntity> items = new ArrayList<>();
		// Amounts 100000 + 200000 and taxes 10000 + 20000 add up to the charge and tax totals
		// above.
		items.add(lineItem(1, "Paper", 100000, 10000));
		items.add(lineItem(2, "Toner", 200000, 20000));
		TaxBillUtil.createTaxInvoiceTradeLineItem(document, items);
		return document;
	}

	/**
	 * Fills the fields every party type shares with values taken from name, so invoicer, invoicee
	 * and broker differ; returning T lets the caller set the subtype's contacts afterwards.
	 */
	private static <T extends PartyEntity> T party(T party, String id, String name) throws Exception {
		party.setID(id);
		party.setTypeCode(name + " type");
		party.setNameText(name + " Co.");
		party.setClassificationCode(name + " class");
		SpecifiedOrganizationEntity organization = new SpecifiedOrganizationEntity();
		organization.setTaxRegistrationID("0001");
		organization.setBusinessTypeCode("1");
		party.setSpecifiedOrganizationEntity(organization);
		SpecifiedPersonEntity person = new SpecifiedPersonEntity();
		person.setNameText(name + " person");
		party.setSpecifiedPersonEntity(person);
		SpecifiedAddressEntity address = new SpecifiedAddressEntity();
		address.setLineOneText(name + " street");
		party.setSpecifiedAddressEntity(address);
		return party;
	}

	/**
	 * Fills a contact from name; the invoicee's primary and secondary contacts pass through as
	 * DefinedContactEntity subtypes.
	 */
	private static <T extends DefinedContactEntity> T contact(T contact, String name) throws Exception {
		contact.setDepartmentNameText(name + " dept");
		contact.setPersonNameText(name + " contact");
		contact.setTelephoneCommunication("02-000-0000");
		contact.setURICommunication(name + "@example.com");
		return contact;
	}

	public static TaxInvoiceTradeLineItemEntity lineItem(long sequence, String name, long amount, long tax) {
		TaxInvoiceTradeLineItemEntity item = new TaxInvoiceTradeLineItemEntity();
		item.setSequenceNumeric(sequence);
		item.setPurchaseExpiryDateTime(20261212);
		item.setNameText(name);
		item.setInformationText(name + " info");
		item.setDescriptionText(name + " description");
		item.setChargeableUnitQuantity("10");
		item.setInvoiceAmount(amount);
		TotalTaxEntity totalTax = new TotalTaxEntity();
		totalTax.setCalculatedAmount(tax);
		item.setTotalTaxEntity(totalTax);
		UnitPriceEntity unitPrice = new UnitPriceEntity();
		// A tenth of the amount, in line with the quantity of 10: Paper's 100000 gives a unit
		// price of 10000.
		unitPrice.setUnitAmount(String.valueOf(amount / 10));
		item.setUnitPriceEntity(unitPrice);
		return item;
	}
}
