/*
 * Checks the invoice XML that TaxBillUtil builds, mostly by reducing the output to an indented
 * outline and comparing it with expected text. One test fills every part through TestSupport and
 * checks section order and the written header. One fills only the required parts to show which
 * empty or zero values are dropped. One checks the caps on descriptions and line items.
 */
package com.fendetra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class TaxBillUtilTest {

	/** Each element of the written XML on a line, indented by depth, with "=text" on leaves. */
	private static String outline(String xml) throws Exception {
		List<String> lines = new ArrayList<>();
		outline(new SAXBuilder().build(new StringReader(xml)).getRootElement(), "", lines);
		// The trailing newline matches the text blocks, which end with a newline after their last
		// line.
		return String.join("\n", lines) + "\n";
	}

	private static void outline(Element element, String indent, List<String> lines) {
		// getChildren returns only element children, so the cast below holds; text lying beside
		// child elements is not shown.
		List<?> children = element.getChildren();
		lines.add(indent + element.getName() + (children.isEmpty() ? "=" + element.getText() : ""));
		for (Object child : children) {
			outline((Element) child, indent + " ", lines);
		}
	}

	@Test
	void buildsTheWholeInvoiceInOrder() throws Exception {
		// True gives formatted output, a declaration line and tab-indented children, which the
		// string checks below rely on.
		String xml = TaxBillUtil.toString(TestSupport.buildInvoice(330000), true);

		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"), xml);
		// The schema location must be an attribute in the xsi namespace, and the next check fails
		// if it is written as a namespace declaration named schemaLocation.
		assertTrue(xml.contains(" xsi:schemaLocation=\"urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0 "
				+ "http://www.kec.or.kr/standard/Tax/TaxInvoiceSchemaModule_1.0.xsd\""), xml);
		assertFalse(xml.contains("xmlns:schemaLocation"), xml);
		assertTrue(xml.contains("\n\t<ExchangedDocument>\n\t\t<ID>EX-1</ID>"), xml);
		// The outline fixes the order: exchanged document, invoice document, then a settlement
		// with invoicer, invoicee, broker, payment means and summation, then one element per line
		// item. Only the invoicee carries a business type code and primary and secondary contacts,
		// while invoicer and broker each have one DefinedContact.
		assertEquals("""
				TaxInvoice
				 ExchangedDocument
				  ID=EX-1
				  IssueDateTime=20261212093000
				  ReferencedDocument
				   ID=REF-1
				 TaxInvoiceDocument
				  IssueID=ISSUE-1
				  TypeCode=0101
				  DescriptionText=first note
				  DescriptionText=second note
				  IssueDateTime=20261212
				  AmendmentStatusCode=01
				  PurposeCode=02
				  ReferencedImportDocument
				   ID=IMP-1
				   ItemQuantity=5
				   AcceptablePeriod
				    StartDateTime=20261201
				    EndDateTime=20261231
				 TaxInvoiceTradeSettlement
				  InvoicerParty
				   ID=1111111111
				   TypeCode=Invoicer type
				   NameText=Invoicer Co.
				   ClassificationCode=Invoicer class
				   SpecifiedOrganization
				    TaxRegistrationID=0001
				   SpecifiedPerson
				    NameText=Invoicer person
				   DefinedContact
				    DepartmentNameText=invoicer dept
				    PersonNameText=invoicer contact
				    TelephoneCommunication=02-000-0000
				    URICommunication=invoicer@example.com
				   SpecifiedAddress
				    LineOneText=Invoicer street
				  InvoiceeParty
				   ID=2222222222
				   TypeCode=Invoicee type
				   NameText=Invoicee Co.
				   ClassificationCode=Invoicee class
				   SpecifiedOrganization
				    TaxRegistrationID=0001
				    BusinessTypeCode=01
				   SpecifiedPerson
				    NameText=Invoicee person
				   PrimaryDefinedContact
				    DepartmentNameText=primary dept
				    PersonNameText=primary contact
				    TelephoneCommunication=02-000-0000
				    URICommunication=primary@example.com
				   SecondaryDefinedContact
				    DepartmentNameText=secondary dept
				    PersonNameText=secondary contact
				    TelephoneCommunication=02-000-0000
				    URICommunication=secondary@example.com
				   SpecifiedAddress
				    LineOneText=Invoicee street
				  BrokerParty
				   ID=3333333333
				   TypeCode=Broker type
				   NameText=Broker Co.
				   ClassificationCode=Broker class
				   SpecifiedOrganization
				    TaxRegistrationID=0001
				   SpecifiedPerson
				    NameText=Broker person
				   DefinedContact
				    DepartmentNameText=broker dept
				    PersonNameText=broker contact
				    TelephoneCommunication=02-000-0000
				    URICommunication=broker@example.com
				   SpecifiedAddress
				    LineOneText=Broker street
				  SpecifiedPaymentMeans
				   TypeCode=10
				   PaidAmount=330000
				  SpecifiedMonetarySummation
				   ChargeTotalAmount=300000
				   TaxTotalAmount=30000
				   GrandTotalAmount=330000
				 TaxInvoiceTradeLineItem
				  SequenceNumeric=01
				  DescriptionText=Paper description
				  InvoiceAmount=100000
				  ChargeableUnitQuantity=10
				  InformationText=Paper info
				  NameText=Paper
				  PurchaseExpiryDateTime=20261212
				  TotalTax
				   CalculatedAmount=10000
				  UnitPrice
				   UnitAmount=10000
				 TaxInvoiceTradeLineItem
				  SequenceNumeric=02
				  DescriptionText=Toner description
				  InvoiceAmount=200000
				  ChargeableUnitQuantity=10
				  InformationText=Toner info
				  NameText=Toner
				  PurchaseExpiryDateTime=20261212
				  TotalTax
				   CalculatedAmount=20000
				  UnitPrice
				   UnitAmount=20000
				""", outline(xml));
	}

	@Test
	void leavesOutTheOptionalParts() throws Exception {
		ExchangedDocumentEntity exchanged = new ExchangedDocumentEntity();
		// No ID is set, so ExchangedDocument is expected to hold only IssueDateTime, and the empty
		// referenced document writes nothing.
		exchanged.setIssueDateTime(20261212L);
		exchanged.setReferencedDocumentEntity(new ReferencedDocumentEntity());
		Document document = TaxBillUtil.createExchangedDocument(exchanged);
		TaxInvoiceDocumentEntity invoiceDocument = new TaxInvoiceDocumentEntity();
		invoiceDocument.setIssueID("ISSUE-1");
		invoiceDocument.setTypeCode("0101");
		invoiceDocument.setIssueDateTime("20261212");
		ReferencedImportDocumentEntity importDocument = new ReferencedImportDocumentEntity();
		importDocument.setiD("IMP-1");
		// Although 5 is set here, the expected outline has no ItemQuantity element for this import
		// document.
		importDocument.setItemQuantity(5);
		invoiceDocument.setReferencedImportDocumentEntity(importDocument);
		// A null description list writes no DescriptionText, and the unset purpose and amendment
		// codes are skipped.
		TaxBillUtil.createTaxInvoiceDocument(document, invoiceDocument, null);
		TaxInvoiceTradeSettlementEntity settlement = new TaxInvoiceTradeSettlementEntity();
		settlement.setInvoicerParty(party(new InvoicerPartyEntity(), "1111111111"));
		settlement.setInvoiceeParty(party(new InvoiceePartyEntity(), "2222222222"));
		// An all-zero summation is still written in full, with each total as 0.
		settlement.setSpecifiedMonetarySummationEntity(new SpecifiedMonetarySummationEntity());
		TaxBillUtil.createInvoicerParty(document, settlement);
		TaxBillUtil.createInvoiceeParty(document, settlement);
		// The settlement has no broker, so this call is expected to add no BrokerParty.
		TaxBillUtil.createBrokerParty(document, settlement);
		// The null entry and an entity with a null type code and zero amount together yield one
		// childless SpecifiedPaymentMeans element.
		TaxBillUtil.createSpecifiedPaymentMeans(document, Arrays.asList(null, new SpecifiedPaymentMeansEntity()));
		TaxBillUtil.createSpecifiedMonetarySummation(document, settlement);
		TaxInvoiceTradeLineItemEntity item = new TaxInvoiceTradeLineItemEntity();
		item.setSequenceNumeric(7);
		// Only the sequence number is set; the zero tax and the null unit amount drop TotalTax and
		// UnitPrice, leaving SequenceNumeric=07.
		item.setTotalTaxEntity(new TotalTaxEntity());
		item.setUnitPriceEntity(new UnitPriceEntity());
		TaxBillUtil.createTaxInvoiceTradeLineItem(document, Arrays.asList(item));

		assertEquals("""
				TaxInvoice
				 ExchangedDocument
				  IssueDateTime=20261212
				 TaxInvoiceDocument
				  IssueID=ISSUE-1
				  TypeCode=0101
				  IssueDateTime=20261212
				  ReferencedImportDocument
				   ID=IMP-1
				 TaxInvoiceTradeSettlement
				  InvoicerParty
				   ID=1111111111
				   NameText=Name
				   SpecifiedPerson
				    NameText=Person
				  InvoiceeParty
				   ID=2222222222
				   NameText=Name
				   SpecifiedOrganization
				    BusinessTypeCode=07
				   SpecifiedPerson
				    NameText=Person
				  SpecifiedPaymentMeans=
				  SpecifiedMonetarySummation
				   ChargeTotalAmount=0
				   TaxTotalAmount=0
				   GrandTotalAmount=0
				 TaxInvoiceTradeLineItem
				  SequenceNumeric=07
				""", outline(TaxBillUtil.toString(document, false)));
	}

	/** A party with the parts that are always written; its organization and address are empty. */
	private static <T extends PartyEntity> T party(T party, String id) throws Exception {
		party.setID(id);
		party.setNameText("Name");
		SpecifiedOrganizationEntity organization = new SpecifiedOrganizationEntity();
		// Expected as 07 in the invoicee. The invoicer's organization has no tax registration ID,
		// so it is dropped and the code does not appear there.
		organization.setBusinessTypeCode("7");
		party.setSpecifiedOrganizationEntity(organization);
		SpecifiedPersonEntity person = new SpecifiedPersonEntity();
		person.setNameText("Person");
		party.setSpecifiedPersonEntity(person);
		// An address whose line is null is expected to produce no SpecifiedAddress element.
		party.setSpecifiedAddressEntity(new SpecifiedAddressEntity());
		return party;
	}

	@Test
	void writesAtMostThreeDescriptionsAndOneHundredLineItems() throws Exception {
		ExchangedDocumentEntity exchanged = new ExchangedDocumentEntity();
		exchanged.setReferencedDocumentEntity(new ReferencedDocumentEntity());
		Document document = TaxBillUtil.createExchangedDocument(exchanged);
		// Five descriptions are given and only the first three, 1 to 3, are expected; the fourth
		// and fifth are dropped without an error.
		TaxBillUtil.createTaxInvoiceDocument(document, new TaxInvoiceDocumentEntity(), Arrays.asList("1", "2", "3", "4", "5"));
		List<TaxInvoiceTradeLineItemEntity> items = new ArrayList<>();
		// 101 items are made and the 101st is dropped, so the last written line is Item 100.
		for (int i = 1; i <= 101; i++) {
			items.add(TestSupport.lineItem(i, "Item " + i, 1000, 100));
		}
		TaxBillUtil.createTaxInvoiceTradeLineItem(document, items);

		Element root = document.getRootElement();
		// JDOM's getChild and getChildren match by namespace as well as by name, so the root's
		// namespace is passed.
		List<?> descriptions = root.getChild("TaxInvoiceDocument", root.getNamespace()).getChildren("DescriptionText", root.getNamespace());
		assertEquals(3, descriptions.size());
		assertEquals("3", ((Element) descriptions.get(2)).getText());
		List<?> lines = root.getChildren("TaxInvoiceTradeLineItem", root.getNamespace());
		assertEquals(100, lines.size());
		assertEquals("Item 100", ((Element) lines.get(99)).getChildText("NameText", root.getNamespace()));
	}
}
