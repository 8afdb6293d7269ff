/*
 * Assembles a tax invoice XML tree from entity objects in stages and serializes it to text.
 * createExchangedDocument creates the Document, and every other create method takes that same
 * Document, appends to it in place and returns it, so the tree is the only state passed between
 * calls besides the shared Namespace constants. The create methods locate their parent sections
 * with getChild, so createExchangedDocument must run first. Each call appends rather than
 * replaces, so calling a method twice writes its section twice, and call order decides where
 * BrokerParty, SpecifiedPaymentMeans and SpecifiedMonetarySummation fall under
 * TaxInvoiceTradeSettlement. toString renders the finished tree.
 */
package com.fendetra.util;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Builds a tax invoice as a JDOM tree in the KEC_NAMESPACE default namespace, one section per method.
 * Every element is appended in the order its method calls addContent, and that call order sets the
 * order of siblings in the output. Text may be set after an element is attached because each
 * method keeps a reference to the element it added.
 */
public class TaxBillUtil {

	/**
	 * Default namespace with no prefix, so every element built with it is written unprefixed. Each
	 * getChild lookup in this class passes this same constant; a lookup by name alone or with
	 * another namespace would not match and would return null.
	 */
	private static final Namespace KEC_NAMESPACE = Namespace.getNamespace("urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0");

	/**
	 * No element is placed in this namespace. It is declared on the root only so that the "xsi"
	 * prefix exists for the attribute that toString produces by renaming.
	 */
	private static final Namespace XSI_NAMESPACE = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

	/**
	 * This is declared as a namespace named "schemaLocation" so that JDOM writes it on the root
	 * element. toString then renames the "xmlns:schemaLocation" prefix to "xsi:schemaLocation",
	 * which relies on XSI_NAMESPACE declaring the "xsi" prefix. If this prefix or XSI_NAMESPACE is
	 * renamed, that replacement no longer matches.
	 */
	private static final Namespace SCHEMALOCATION = Namespace.getNamespace("schemaLocation", "urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0 http://www.kec.or.kr/standard/Tax/TaxInvoiceSchemaModule_1.0.xsd");

	/**
	 * Creates the root and its three fixed sections. This method must run first, because every
	 * other create method finds TaxInvoiceDocument or TaxInvoiceTradeSettlement with getChild by
	 * name and KEC_NAMESPACE. InvoicerParty and InvoiceeParty are created empty here, so those party
	 * methods only fill them in. getReferencedDocumentEntity() must not return null.
	 */
	public static Document createExchangedDocument(
			ExchangedDocumentEntity exchangedDocumentEntity)
			throws Exception {

		// The root gets its three sections in this order before anything else is attached. Later
		// methods append to the root or to these sections, so those additions always follow the
		// content created here.
		Element root = new Element("TaxInvoice", KEC_NAMESPACE);
		Element exchangedDocument = new Element("ExchangedDocument", KEC_NAMESPACE);
		Element taxInvoiceDocument = new Element("TaxInvoiceDocument", KEC_NAMESPACE);
		Element taxInvoiceTradeSettlement = new Element("TaxInvoiceTradeSettlement", KEC_NAMESPACE);
		Element iD = new Element("ID", KEC_NAMESPACE);
		Element issueDateTime = new Element("IssueDateTime", KEC_NAMESPACE);
		Element referencedDocument = new Element("ReferencedDocument", KEC_NAMESPACE);
		Element referencedDocumentID = new Element("ID", KEC_NAMESPACE);
		Element invoicerParty = new Element("InvoicerParty", KEC_NAMESPACE);
		Element invoiceeParty = new Element("InvoiceeParty", KEC_NAMESPACE);

		// Both declarations are attached to the root, so they are written once, on the root
		// element. The second one is written as xmlns:schemaLocation until toString renames it.
		root.addNamespaceDeclaration( XSI_NAMESPACE );
		root.addNamespaceDeclaration( SCHEMALOCATION );
		root.addContent(exchangedDocument);
		root.addContent(taxInvoiceDocument);
		root.addContent(taxInvoiceTradeSettlement);

		// ID is optional. When getiD returns null, no empty ID element is written and
		// ExchangedDocument begins with IssueDateTime.
		if (exchangedDocumentEntity.getiD() != null) {
			exchangedDocument.addContent(iD);
			iD.setText(exchangedDocumentEntity.getiD());
		}
		// IssueDateTime is always attached, even though its text is set only near the end of the
		// method. String.valueOf turns a null object reference into the literal text "null" rather
		// than omitting the element.
		exchangedDocument.addContent(issueDateTime);
		// ReferencedDocument is written only when the referenced ID is non-null, and that ID is
		// then its only child.
		if (exchangedDocumentEntity.getReferencedDocumentEntity().getiD() != null) {
			exchangedDocument.addContent(referencedDocument);

			referencedDocumentID.setText(exchangedDocumentEntity.getReferencedDocumentEntity().getiD());
			referencedDocument.addContent(referencedDocumentID);
		}
		// Both parties are attached empty here so they sit first in TaxInvoiceTradeSettlement,
		// ahead of anything the broker, payment and summation methods append later.
		taxInvoiceTradeSettlement.addContent(invoicerParty);
		taxInvoiceTradeSettlement.addContent(invoiceeParty);

		issueDateTime.setText(String.valueOf(exchangedDocumentEntity.getIssueDateTime()));

		return new Document(root);
	}

	/**
	 * Fills the existing TaxInvoiceDocument section. If createExchangedDocument has not run,
	 * getChild returns null and the first addContent throws a NullPointerException. The resulting
	 * child order is IssueID, TypeCode, up to three DescriptionText, IssueDateTime, then optional
	 * AmendmentStatusCode, PurposeCode and ReferencedImportDocument.
	 */
	public static Document createTaxInvoiceDocument(Document document,
			TaxInvoiceDocumentEntity taxInvoiceDocumentEntity, List descriptionList)
			throws Exception {

		Element root = document.getRootElement();
		Element taxInvoiceDocument = root.getChild("TaxInvoiceDocument", KEC_NAMESPACE);
		Element issueID = new Element("IssueID", KEC_NAMESPACE);
		Element issueDateTime = new Element("IssueDateTime", KEC_NAMESPACE);
		Element typeCode = new Element("TypeCode", KEC_NAMESPACE);
		Element purposeCode = new Element("PurposeCode", KEC_NAMESPACE);
		Element amendmentStatusCode = new Element("AmendmentStatusCode", KEC_NAMESPACE);
		Element descriptionText = null;
		Element referencedImportDocument = new Element("ReferencedImportDocument", KEC_NAMESPACE);
		Element iD = new Element("ID", KEC_NAMESPACE);
		Element acceptablePeriod = new Element("AcceptablePeriod", KEC_NAMESPACE);
		Element startDateTime = new Element("StartDateTime", KEC_NAMESPACE);
		Element endDateTime = new Element("EndDateTime", KEC_NAMESPACE);
		Element itemQuantity = new Element("ItemQuantity", KEC_NAMESPACE);

		// IssueID and TypeCode are attached empty and get their text further down. Attaching them
		// now keeps them ahead of the DescriptionText elements in sibling order.
		taxInvoiceDocument.addContent(issueID);
		taxInvoiceDocument.addContent(typeCode);

		String strDescriptionText = "";
		// A null list writes no DescriptionText. Each entry is cast to String, so an entry of
		// another type throws ClassCastException. For example, with five entries, indices 0, 1 and
		// 2 are written and the loop stops when i reaches 3.
		if (descriptionList != null) {
			for (int i = 0; i < descriptionList.size(); i++) {
				// only the first three description texts are written
				if (i == 3) {
					break;
				}
				strDescriptionText = (String) descriptionList.get(i);
				// A new element is made on each pass because a JDOM element can have only one
				// parent, so one instance cannot be added three times.
				descriptionText = new Element("DescriptionText", KEC_NAMESPACE);
				taxInvoiceDocument.addContent(descriptionText);
				descriptionText.setText(strDescriptionText);
			}
		}
		// IssueDateTime is placed after all description texts, whatever number of them was
		// written.
		taxInvoiceDocument.addContent(issueDateTime);
		// Each optional code is written only when its getter returns non-null, with
		// AmendmentStatusCode placed before PurposeCode.
		if (taxInvoiceDocumentEntity.getAmendmentStatusCode() != null) {
			taxInvoiceDocument.addContent(amendmentStatusCode);
			amendmentStatusCode.setText(String.valueOf(taxInvoiceDocumentEntity.getAmendmentStatusCode()));
		}
		if (taxInvoiceDocumentEntity.getPurposeCode() != null) {
			taxInvoiceDocument.addContent(purposeCode);
			purposeCode.setText(String.valueOf(taxInvoiceDocumentEntity.getPurposeCode()));
		}
		// These three elements were attached at the top of the method. Null values become the text
		// "null" through String.valueOf.
		issueID.setText(String.valueOf(taxInvoiceDocumentEntity.getIssueID()));
		issueDateTime.setText(String.valueOf(taxInvoiceDocumentEntity.getIssueDateTime()));
		typeCode.setText(String.valueOf(taxInvoiceDocumentEntity.getTypeCode()));
		// ReferencedImportDocument is written whenever its entity is non-null, even if none of the
		// child checks below add anything, which leaves it empty.
		if (taxInvoiceDocumentEntity.getReferencedImportDocumentEntity() != null) {
			taxInvoiceDocument.addContent(referencedImportDocument);
			if (taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getiD() != null) {
				referencedImportDocument.addContent(iD);
				iD.setText(taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getiD());
			}
			if (taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getAcceptablePeriodEntity() != null) {
				// ItemQuantity is considered only when an AcceptablePeriodEntity exists, and a
				// quantity of 0 counts as absent. For example, a quantity of 5 with a period
				// present writes ItemQuantity 5, while the same quantity with no period writes
				// nothing.
				if (taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getItemQuantity() != 0) {
					referencedImportDocument.addContent(itemQuantity);
					itemQuantity.setText(String.valueOf(taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getItemQuantity()));
				}

				// AcceptablePeriod is attached before its dates are checked, so it is written
				// empty when both dates are null. StartDateTime always precedes EndDateTime.
				referencedImportDocument.addContent(acceptablePeriod);

				if (taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getAcceptablePeriodEntity().getStartDateTime() != null) {
					acceptablePeriod.addContent(startDateTime);
					startDateTime.setText(taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getAcceptablePeriodEntity().getStartDateTime());
				}
				if (taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getAcceptablePeriodEntity().getEndDateTime() != null) {
					acceptablePeriod.addContent(endDateTime);
					endDateTime.setText(taxInvoiceDocumentEntity.getReferencedImportDocumentEntity().getAcceptablePeriodEntity().getEndDateTime());
				}
			}
		}

		return document;
	}

	/**
	 * Fills the empty InvoicerParty made by createExchangedDocument. getInvoicerParty must return
	 * a non-null InvoicerPartyEntity, because of the cast, and its SpecifiedPersonEntity must be
	 * non-null. The child order is ID, TypeCode?, NameText, ClassificationCode?,
	 * SpecifiedOrganization?, SpecifiedPerson, DefinedContact?, SpecifiedAddress?.
	 */
	public static Document createInvoicerParty(Document document,
			TaxInvoiceTradeSettlementEntity taxInvoiceTradeSettlementEntity)
			throws Exception {

		Element root = document.getRootElement();
		Element taxInvoiceTradeSettlement = root.getChild("TaxInvoiceTradeSettlement", KEC_NAMESPACE);
		Element invoicerParty = taxInvoiceTradeSettlement.getChild("InvoicerParty", KEC_NAMESPACE);
		Element iD = new Element("ID", KEC_NAMESPACE);
		Element specifiedOrganization = new Element("SpecifiedOrganization", KEC_NAMESPACE);
		Element taxRegistrationID = new Element("TaxRegistrationID", KEC_NAMESPACE);
		Element nameText = new Element("NameText", KEC_NAMESPACE);
		Element specifiedPerson = new Element("SpecifiedPerson", KEC_NAMESPACE);
		Element specifiedPersonNameText = new Element("NameText", KEC_NAMESPACE);
		Element specifiedAddress = new Element("SpecifiedAddress", KEC_NAMESPACE);
		Element lineOneText = new Element("LineOneText", KEC_NAMESPACE);
		Element typeCode = new Element("TypeCode", KEC_NAMESPACE);
		Element classificationCode = new Element("ClassificationCode", KEC_NAMESPACE);
		Element definedContact = new Element("DefinedContact", KEC_NAMESPACE);
		Element departmentNameText = new Element("DepartmentNameText", KEC_NAMESPACE);
		Element personNameText = new Element("PersonNameText", KEC_NAMESPACE);
		Element telephoneCommunication = new Element("TelephoneCommunication", KEC_NAMESPACE);
		Element uRICommunication = new Element("URICommunication", KEC_NAMESPACE);

		InvoicerPartyEntity invoicerPartyEntity = (InvoicerPartyEntity)taxInvoiceTradeSettlementEntity.getInvoicerParty();

		// ID and NameText are always written. They are attached empty to fix their position, and
		// their text is set at the end of the method.
		invoicerParty.addContent(iD);
		if (invoicerPartyEntity.getTypeCode() != null) {
			invoicerParty.addContent(typeCode);
			typeCode.setText(invoicerPartyEntity.getTypeCode());
		}
		invoicerParty.addContent(nameText);
		if (invoicerPartyEntity.getClassificationCode() != null) {
			invoicerParty.addContent(classificationCode);
			classificationCode.setText(invoicerPartyEntity.getClassificationCode());
		}
		// SpecifiedOrganization is written only when both the organization entity and its
		// TaxRegistrationID are non-null. Otherwise the whole element is omitted, unlike in the
		// invoicee method.
		if (invoicerPartyEntity.getSpecifiedOrganizationEntity() != null) {
			if (invoicerPartyEntity.getSpecifiedOrganizationEntity().getTaxRegistrationID() != null) {
				invoicerParty.addContent(specifiedOrganization);
				specifiedOrganization.addContent(taxRegistrationID);
				taxRegistrationID.setText(String.valueOf(invoicerPartyEntity.getSpecifiedOrganizationEntity().getTaxRegistrationID()));
			}
		}

		// SpecifiedPerson is always written. Its NameText child is attached later, which still
		// works because the element reference is kept.
		invoicerParty.addContent(specifiedPerson);

		// DefinedContact is attached whenever the contact entity exists, so it is written empty
		// when all four of its fields are null. Its children keep the order department, person,
		// telephone, URI.
		if ( invoicerPartyEntity.getDefinedContactEntity() != null ) {
			invoicerParty.addContent( definedContact );
			if (invoicerPartyEntity.getDefinedContactEntity().getDepartmentNameText() != null) {
				definedContact.addContent(departmentNameText);
				departmentNameText.setText(invoicerPartyEntity.getDefinedContactEntity().getDepartmentNameText());

			}
			if (invoicerPartyEntity.getDefinedContactEntity().getPersonNameText() != null) {
				definedContact.addContent(personNameText);
				personNameText.setText(invoicerPartyEntity.getDefinedContactEntity().getPersonNameText());

			}
			if (invoicerPartyEntity.getDefinedContactEntity().getTelephoneCommunication() != null) {
				definedContact.addContent(telephoneCommunication);
				telephoneCommunication.setText(invoicerPartyEntity.getDefinedContactEntity().getTelephoneCommunication());

			}
			if (invoicerPartyEntity.getDefinedContactEntity().getURICommunication() != null) {
				definedContact.addContent(uRICommunication);
				uRICommunication.setText(invoicerPartyEntity.getDefinedContactEntity().getURICommunication());

			}
		}

		// The address comes after the contact and is written only when LineOneText is non-null.
		if (invoicerPartyEntity.getSpecifiedAddressEntity() != null) {
			if (invoicerPartyEntity.getSpecifiedAddressEntity().getLineOneText() != null) {
				invoicerParty.addContent(specifiedAddress);
				specifiedAddress.addContent(lineOneText);
				lineOneText.setText(invoicerPartyEntity.getSpecifiedAddressEntity().getLineOneText());
			}
		}

		specifiedPerson.addContent(specifiedPersonNameText);

		iD.setText(String.valueOf(invoicerPartyEntity.getID()));
		nameText.setText(String.valueOf(invoicerPartyEntity.getNameText()));
		// A null person name becomes the text "null". A null SpecifiedPersonEntity throws before
		// the document is returned, after the earlier elements have already been attached.
		specifiedPersonNameText.setText(String.valueOf(invoicerPartyEntity.getSpecifiedPersonEntity().getNameText()));

		return document;
	}

	/**
	 * Same pattern as the invoicer method, with these differences: SpecifiedOrganization is always
	 * written and holds an optional TaxRegistrationID plus a BusinessTypeCode, so
	 * getSpecifiedOrganizationEntity must return non-null; and there are two optional contacts.
	 * The order is ID, TypeCode?, NameText, ClassificationCode?, SpecifiedOrganization,
	 * SpecifiedPerson, PrimaryDefinedContact?, SecondaryDefinedContact?, SpecifiedAddress?.
	 */
	public static Document createInvoiceeParty(Document document,
			TaxInvoiceTradeSettlementEntity taxInvoiceTradeSettlementEntity)
			throws Exception {

		Element root = document.getRootElement();
		Element taxInvoiceTradeSettlement = root.getChild("TaxInvoiceTradeSettlement", KEC_NAMESPACE);
		Element invoiceeParty = taxInvoiceTradeSettlement.getChild("InvoiceeParty", KEC_NAMESPACE);
		Element iD = new Element("ID", KEC_NAMESPACE);
		Element specifiedOrganization = new Element("SpecifiedOrganization", KEC_NAMESPACE);
		Element businessTypeCode = new Element("BusinessTypeCode", KEC_NAMESPACE);
		Element taxRegistrationID = new Element("TaxRegistrationID", KEC_NAMESPACE);
		Element nameText = new Element("NameText", KEC_NAMESPACE);
		Element specifiedPerson = new Element("SpecifiedPerson", KEC_NAMESPACE);
		Element specifiedPersonNameText = new Element("NameText", KEC_NAMESPACE);
		Element specifiedAddress = new Element("SpecifiedAddress", KEC_NAMESPACE);
		Element lineOneText = new Element("LineOneText", KEC_NAMESPACE);
		Element typeCode = new Element("TypeCode", KEC_NAMESPACE);
		Element classificationCode = new Element("ClassificationCode", KEC_NAMESPACE);
		Element primaryDefinedContact = new Element("PrimaryDefinedContact", KEC_NAMESPACE);
		Element secondaryDefinedContact = new Element("SecondaryDefinedContact", KEC_NAMESPACE);
		Element primaryDepartmentNameText = new Element("DepartmentNameText", KEC_NAMESPACE);
		Element primaryPersonNameText = new Element("PersonNameText", KEC_NAMESPACE);
		Element primaryTelephoneCommunication = new Element("TelephoneCommunication", KEC_NAMESPACE);
		Element primaryURICommunication = new Element("URICommunication", KEC_NAMESPACE);
		Element secondaryDepartmentNameText = new Element("DepartmentNameText", KEC_NAMESPACE);
		Element secondaryPersonNameText = new Element("PersonNameText", KEC_NAMESPACE);
		Element secondaryTelephoneCommunication = new Element("TelephoneCommunication", KEC_NAMESPACE);
		Element secondaryURICommunication = new Element("URICommunication", KEC_NAMESPACE);

		InvoiceePartyEntity invoiceePartyEntity = (InvoiceePartyEntity)taxInvoiceTradeSettlementEntity.getInvoiceeParty();

		invoiceeParty.addContent(iD);
		if (invoiceePartyEntity.getTypeCode() != null) {
			invoiceeParty.addContent(typeCode);
			typeCode.setText(invoiceePartyEntity.getTypeCode());
		}
		invoiceeParty.addContent(nameText);
		if (invoiceePartyEntity.getClassificationCode() != null) {
			invoiceeParty.addContent(classificationCode);
			classificationCode.setText(invoiceePartyEntity.getClassificationCode());
		}
		// SpecifiedOrganization and SpecifiedPerson are attached before the contacts while still
		// empty. Their children are added near the end, but they keep this earlier position.
		invoiceeParty.addContent(specifiedOrganization);

		invoiceeParty.addContent(specifiedPerson);

		// The primary contact is always placed before the secondary one. Each is written whenever
		// its entity is non-null, even if all of its fields are null.
		if (invoiceePartyEntity.getPrimaryDefinedContact() != null) {
			invoiceeParty.addContent(primaryDefinedContact);
			if (invoiceePartyEntity.getPrimaryDefinedContact().getDepartmentNameText() != null) {
				primaryDefinedContact.addContent(primaryDepartmentNameText);
				primaryDepartmentNameText.setText(invoiceePartyEntity.getPrimaryDefinedContact().getDepartmentNameText());
			}
			if (invoiceePartyEntity.getPrimaryDefinedContact().getPersonNameText() != null) {
				primaryDefinedContact.addContent(primaryPersonNameText);
				primaryPersonNameText.setText(invoiceePartyEntity.getPrimaryDefinedContact().getPersonNameText());
			}
			if (invoiceePartyEntity.getPrimaryDefinedContact().getTelephoneCommunication() != null) {
				primaryDefinedContact.addContent(primaryTelephoneCommunication);
				primaryTelephoneCommunication.setText(invoiceePartyEntity.getPrimaryDefinedContact().getTelephoneCommunication());
			}
			if (invoiceePartyEntity.getPrimaryDefinedContact().getURICommunication() != null) {
				primaryDefinedContact.addContent(primaryURICommunication);
				primaryURICommunication.setText(invoiceePartyEntity.getPrimaryDefinedContact().getURICommunication());
			}
		}

		if (invoiceePartyEntity.getSecondaryDefinedContact() != null) {
			invoiceeParty.addContent(secondaryDefinedContact);
			if (invoiceePartyEntity.getSecondaryDefinedContact().getDepartmentNameText() != null) {
				secondaryDefinedContact.addContent(secondaryDepartmentNameText);
				secondaryDepartmentNameText.setText(invoiceePartyEntity.getSecondaryDefinedContact().getDepartmentNameText());
			}
			if (invoiceePartyEntity.getSecondaryDefinedContact().getPersonNameText() != null) {
				secondaryDefinedContact.addContent(secondaryPersonNameText);
				secondaryPersonNameText.setText(invoiceePartyEntity.getSecondaryDefinedContact().getPersonNameText());
			}
			if (invoiceePartyEntity.getSecondaryDefinedContact().getTelephoneCommunication() != null) {
				secondaryDefinedContact.addContent(secondaryTelephoneCommunication);
				secondaryTelephoneCommunication.setText(invoiceePartyEntity.getSecondaryDefinedContact().getTelephoneCommunication());
			}
			if (invoiceePartyEntity.getSecondaryDefinedContact().getURICommunication() != null) {
				secondaryDefinedContact.addContent(secondaryURICommunication);
				secondaryURICommunication.setText(invoiceePartyEntity.getSecondaryDefinedContact().getURICommunication());
			}
		}

		if (invoiceePartyEntity.getSpecifiedAddressEntity() != null) {
			if (invoiceePartyEntity.getSpecifiedAddressEntity().getLineOneText() != null) {
				invoiceeParty.addContent(specifiedAddress);
				specifiedAddress.addContent(lineOneText);
				lineOneText.setText(invoiceePartyEntity.getSpecifiedAddressEntity().getLineOneText());
			}
		}

		// Inside SpecifiedOrganization, TaxRegistrationID is optional and BusinessTypeCode, added
		// next, always follows it.
		if (invoiceePartyEntity.getSpecifiedOrganizationEntity().getTaxRegistrationID() != null) {
			specifiedOrganization.addContent(taxRegistrationID);
			taxRegistrationID.setText(String.valueOf(invoiceePartyEntity.getSpecifiedOrganizationEntity().getTaxRegistrationID()));
		}

		specifiedOrganization.addContent(businessTypeCode);
		specifiedPerson.addContent(specifiedPersonNameText);

		iD.setText(String.valueOf(invoiceePartyEntity.getID()));
		// The business type code is converted with String.valueOf and then passed to
		// TaxUtil.formatLPadding with "0" and 2 before being written.
		businessTypeCode.setText(TaxUtil.formatLPadding(String.valueOf(invoiceePartyEntity.getSpecifiedOrganizationEntity().getBusinessTypeCode()), "0", 2));
		nameText.setText(String.valueOf(invoiceePartyEntity.getNameText()));
		specifiedPersonNameText.setText(String.valueOf(invoiceePartyEntity.getSpecifiedPersonEntity().getNameText()));

		return document;
	}

	/**
	 * Adds a BrokerParty only when getBrokerParty returns non-null; otherwise the document is
	 * returned unchanged. The element is appended at the end of TaxInvoiceTradeSettlement, so it
	 * lands before payment means and summation only if this method is called before theirs.
	 */
	public static Document createBrokerParty(Document document,
			TaxInvoiceTradeSettlementEntity taxInvoiceTradeSettlementEntity)
			throws Exception {

		BrokerPartyEntity brokerPartyEntity = (BrokerPartyEntity)taxInvoiceTradeSettlementEntity.getBrokerParty();

		if (brokerPartyEntity != null) {
			Element root = document.getRootElement(); 
			Element brokerParty = new Element("BrokerParty", KEC_NAMESPACE);
			Element taxInvoiceTradeSettlement = root.getChild("TaxInvoiceTradeSettlement", KEC_NAMESPACE);
			Element iD = new Element("ID", KEC_NAMESPACE);
			Element specifiedOrganization = new Element("SpecifiedOrganization", KEC_NAMESPACE);
			Element taxRegistrationID = new Element("TaxRegistrationID", KEC_NAMESPACE);
			Element nameText = new Element("NameText", KEC_NAMESPACE);
			Element specifiedPerson = new Element("SpecifiedPerson", KEC_NAMESPACE);
			Element specifiedPersonNameText = new Element("NameText", KEC_NAMESPACE);
			Element specifiedAddress = new Element("SpecifiedAddress", KEC_NAMESPACE);
			Element lineOneText = new Element("LineOneText", KEC_NAMESPACE);
			Element typeCode = new Element("TypeCode", KEC_NAMESPACE);
			Element classificationCode = new Element("ClassificationCode", KEC_NAMESPACE);
			Element definedContact = new Element("DefinedContact", KEC_NAMESPACE);
			Element departmentNameText = new Element("DepartmentNameText", KEC_NAMESPACE);
			Element personNameText = new Element("PersonNameText", KEC_NAMESPACE);
			Element telephoneCommunication = new Element("TelephoneCommunication", KEC_NAMESPACE);
			Element uRICommunication = new Element("URICommunication", KEC_NAMESPACE);

			// From here the layout and null rules match createInvoicerParty: ID, TypeCode?,
			// NameText, ClassificationCode?, SpecifiedOrganization?, SpecifiedPerson,
			// DefinedContact?, SpecifiedAddress?. The SpecifiedPersonEntity must be non-null.
			taxInvoiceTradeSettlement.addContent(brokerParty);
			brokerParty.addContent(iD);
			if (brokerPartyEntity.getTypeCode() != null) {
				brokerParty.addContent(typeCode);
				typeCode.setText(brokerPartyEntity.getTypeCode());
			}
			brokerParty.addContent(nameText);
			if (brokerPartyEntity.getClassificationCode() != null) {
				brokerParty.addContent(classificationCode);
				classificationCode.setText(brokerPartyEntity.getClassificationCode());
			}
			if (brokerPartyEntity.getSpecifiedOrganizationEntity() != null) {
				if (brokerPartyEntity.getSpecifiedOrganizationEntity().getTaxRegistrationID() != null) {
					brokerParty.addContent(specifiedOrganization);
					specifiedOrganization.addContent(taxRegistrationID);
					taxRegistrationID.setText(String.valueOf(brokerPartyEntity.getSpecifiedOrganizationEntity().getTaxRegistrationID()));
				}
			}

			brokerParty.addContent(specifiedPerson);

			if ( brokerPartyEntity.getDefinedContactEntity() != null ) {
				brokerParty.addContent( definedContact );
				if (brokerPartyEntity.getDefinedContactEntity().getDepartmentNameText() != null) {
					definedContact.addContent(departmentNameText);
					departmentNameText.setText(brokerPartyEntity.getDefinedContactEntity().getDepartmentNameText());

				}
				if (brokerPartyEntity.getDefinedContactEntity().getPersonNameText() != null) {
					definedContact.addContent(personNameText);
					personNameText.setText(brokerPartyEntity.getDefinedContactEntity().getPersonNameText());

				}
				if (brokerPartyEntity.getDefinedContactEntity().getTelephoneCommunication() != null) {
					definedContact.addContent(telephoneCommunication);
					telephoneCommunication.setText(brokerPartyEntity.getDefinedContactEntity().getTelephoneCommunication());

				}
				if (brokerPartyEntity.getDefinedContactEntity().getURICommunication() != null) {
					definedContact.addContent(uRICommunication);
					uRICommunication.setText(brokerPartyEntity.getDefinedContactEntity().getURICommunication());
				}
			}

			if (brokerPartyEntity.getSpecifiedAddressEntity() != null) {
				if (brokerPartyEntity.getSpecifiedAddressEntity().getLineOneText() != null) {
					brokerParty.addContent(specifiedAddress);
					specifiedAddress.addContent(lineOneText);
					lineOneText.setText(brokerPartyEntity.getSpecifiedAddressEntity().getLineOneText());
				}
			}

			specifiedPerson.addContent(specifiedPersonNameText);

			iD.setText(String.valueOf(brokerPartyEntity.getID()));
			nameText.setText(String.valueOf(brokerPartyEntity.getNameText()));
			specifiedPersonNameText.setText(String.valueOf(brokerPartyEntity.getSpecifiedPersonEntity().getNameText()));
		}

		return document;
	}

	/**
	 * Appends one SpecifiedPaymentMeans to TaxInvoiceTradeSettlement for each non-null entry, in
	 * list order. A null or empty list, or null entries, add nothing, and entries must be
	 * SpecifiedPaymentMeansEntity because of the cast.
	 */
	public static Document createSpecifiedPaymentMeans(Document document,
			List list)
			throws Exception {

		Element root = document.getRootElement();
		Element taxInvoiceTradeSettlement = root.getChild("TaxInvoiceTradeSettlement", KEC_NAMESPACE);

		SpecifiedPaymentMeansEntity specifiedPaymentMeansEntity = null;
		Element specifiedPaymentMeans = null;
		Element typeCode = null;
		Element paidAmount = null;

		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				specifiedPaymentMeansEntity = (SpecifiedPaymentMeansEntity)list.get(j);

				// New elements are made each pass because an attached JDOM element cannot be added
				// to a second parent.
				specifiedPaymentMeans = new Element("SpecifiedPaymentMeans", KEC_NAMESPACE);
				typeCode = new Element("TypeCode", KEC_NAMESPACE);
				paidAmount = new Element("PaidAmount", KEC_NAMESPACE);
				
				if (specifiedPaymentMeansEntity != null) {
					taxInvoiceTradeSettlement.addContent(specifiedPaymentMeans);

					if (specifiedPaymentMeansEntity.getTypeCode() != null) {
						specifiedPaymentMeans.addContent(typeCode);
						typeCode.setText(String.valueOf(specifiedPaymentMeansEntity.getTypeCode()));
					}
					// A paid amount of 0 counts as absent. An entry with a TypeCode and amount 0
					// yields SpecifiedPaymentMeans holding only TypeCode, and an entry with
					// neither yields an empty SpecifiedPaymentMeans.
					if (specifiedPaymentMeansEntity.getPaidAmount() != 0) {
						specifiedPaymentMeans.addContent(paidAmount);
						paidAmount.setText(String.valueOf(specifiedPaymentMeansEntity.getPaidAmount()));
					}
				}
			}
		}

		return document;
	}

	/**
	 * Always appends one SpecifiedMonetarySummation with ChargeTotalAmount, TaxTotalAmount and
	 * GrandTotalAmount in that order. getSpecifiedMonetarySummationEntity must return non-null.
	 */
	public static Document createSpecifiedMonetarySummation(Document document,
			TaxInvoiceTradeSettlementEntity taxInvoiceTradeSettlementEntity)
			throws Exception {

		Element root = document.getRootElement();
		Element taxInvoiceTradeSettlement = root.getChild("TaxInvoiceTradeSettlement", KEC_NAMESPACE);
		Element specifiedMonetarySummation = new Element("SpecifiedMonetarySummation", KEC_NAMESPACE);
		Element chargeTotalAmount = new Element("ChargeTotalAmount", KEC_NAMESPACE);
		Element taxTotalAmount = new Element("TaxTotalAmount", KEC_NAMESPACE);
		Element grandTotalAmount = new Element("GrandTotalAmount", KEC_NAMESPACE);

		taxInvoiceTradeSettlement.addContent(specifiedMonetarySummation);
		specifiedMonetarySummation.addContent(chargeTotalAmount);
		specifiedMonetarySummation.addContent(taxTotalAmount);

		// Text is set in a different order from the addContent calls. Only the addContent order
		// decides the output order, so these setText calls can be moved freely.
		taxTotalAmount.setText(String.valueOf(taxInvoiceTradeSettlementEntity.getSpecifiedMonetarySummationEntity().getTaxTotalAmount()));
		specifiedMonetarySummation.addContent(grandTotalAmount);
		chargeTotalAmount.setText(String.valueOf(taxInvoiceTradeSettlementEntity.getSpecifiedMonetarySummationEntity().getChargeTotalAmount()));
		grandTotalAmount.setText(String.valueOf(taxInvoiceTradeSettlementEntity.getSpecifiedMonetarySummationEntity().getGrandTotalAmount()));

		return document;
	}

	/**
	 * Line items are appended straight to the root, after the three sections, so they always
	 * follow TaxInvoiceTradeSettlement. Every entry must be a non-null
	 * TaxInvoiceTradeLineItemEntity, since its getters are called without a check.
	 */
	public static Document createTaxInvoiceTradeLineItem(Document document,
			List list)
			throws Exception {

		Element root = document.getRootElement();
		TaxInvoiceTradeLineItemEntity taxInvoiceTradeLineItemEntity = null;

		Element taxInvoiceTradeLineItem = null;
		Element sequenceNumeric = null;
		Element purchaseExpiryDateTime = null;
		Element nameText = null;
		Element informationText = null;
		Element descriptionText = null;
		Element chargeableUnitQuantity = null;
		Element unitPrice = null;
		Element unitAmount = null;
		Element invoiceAmount = null;
		Element totalTax = null;
		Element calculatedAmount = null;

		if (list != null && list.size() > 0) {
			// For example, a list of 150 entries writes indices 0 through 99 and stops at j ==
			// 100, dropping the last 50 entries.
			for (int j = 0; j < list.size(); j++) {
				// at most 100 line items are written
				if ( j == 100 ) {
					break;
				}

				taxInvoiceTradeLineItemEntity = (TaxInvoiceTradeLineItemEntity)list.get(j);

				// Every element is recreated per item, because each JDOM element can belong to
				// only one line item.
				taxInvoiceTradeLineItem = new Element("TaxInvoiceTradeLineItem", KEC_NAMESPACE);
				sequenceNumeric = new Element("SequenceNumeric", KEC_NAMESPACE);
				purchaseExpiryDateTime = new Element("PurchaseExpiryDateTime", KEC_NAMESPACE);
				nameText = new Element("NameText", KEC_NAMESPACE);
				informationText = new Element("InformationText", KEC_NAMESPACE);
				descriptionText = new Element("DescriptionText", KEC_NAMESPACE);
				chargeableUnitQuantity = new Element("ChargeableUnitQuantity", KEC_NAMESPACE);

				unitPrice = new Element("UnitPrice", KEC_NAMESPACE);
				unitAmount = new Element("UnitAmount", KEC_NAMESPACE);

				invoiceAmount = new Element("InvoiceAmount", KEC_NAMESPACE);
				totalTax = new Element("TotalTax", KEC_NAMESPACE);
				calculatedAmount = new Element("CalculatedAmount", KEC_NAMESPACE);

				root.addContent(taxInvoiceTradeLineItem);
				// SequenceNumeric is always first in the item. Its text is set last, after the
				// entity's sequence value has been converted with String.valueOf and passed to
				// TaxUtil.formatLPadding with "0" and 2.
				taxInvoiceTradeLineItem.addContent(sequenceNumeric);

				if (taxInvoiceTradeLineItemEntity.getDescriptionText() != null) {
					taxInvoiceTradeLineItem.addContent(descriptionText);
					descriptionText.setText(taxInvoiceTradeLineItemEntity.getDescriptionText());
				}
				// Numeric fields compared with 0 (InvoiceAmount, PurchaseExpiryDateTime and the
				// CalculatedAmount below) treat 0 as absent, while object fields are skipped only
				// when null. The item's child order follows these checks, not the order in which
				// the elements were created.
				if (taxInvoiceTradeLineItemEntity.getInvoiceAmount() != 0) {
					taxInvoiceTradeLineItem.addContent(invoiceAmount);
					invoiceAmount.setText(String.valueOf(taxInvoiceTradeLineItemEntity.getInvoiceAmount()));
				}
				if (taxInvoiceTradeLineItemEntity.getChargeableUnitQuantity() != null) {
					taxInvoiceTradeLineItem.addContent(chargeableUnitQuantity);
					chargeableUnitQuantity.setText(String.valueOf(taxInvoiceTradeLineItemEntity.getChargeableUnitQuantity()));
				}
				if (taxInvoiceTradeLineItemEntity.getInformationText() != null) {
					taxInvoiceTradeLineItem.addContent(informationText);
					informationText.setText(taxInvoiceTradeLineItemEntity.getInformationText());
				}
				if (taxInvoiceTradeLineItemEntity.getNameText() != null) {
					taxInvoiceTradeLineItem.addContent(nameText);
					nameText.setText(String.valueOf(taxInvoiceTradeLineItemEntity.getNameText()));
				}
				if (taxInvoiceTradeLineItemEntity.getPurchaseExpiryDateTime() != 0) {
					taxInvoiceTradeLineItem.addContent(purchaseExpiryDateTime);
					purchaseExpiryDateTime.setText(String.valueOf(taxInvoiceTradeLineItemEntity.getPurchaseExpiryDateTime()));
				}
				// TotalTax is written only when its entity exists and CalculatedAmount is
				// non-zero. UnitPrice below likewise requires a non-null UnitAmount, so neither
				// wrapper is ever written empty.
				if (taxInvoiceTradeLineItemEntity.getTotalTaxEntity() != null) {
					if (taxInvoiceTradeLineItemEntity.getTotalTaxEntity().getCalculatedAmount() != 0) {
						taxInvoiceTradeLineItem.addContent(totalTax);
						totalTax.addContent(calculatedAmount);
						calculatedAmount.setText(String.valueOf(taxInvoiceTradeLineItemEntity.getTotalTaxEntity().getCalculatedAmount()));
					}
				}
				if (taxInvoiceTradeLineItemEntity.getUnitPriceEntity() != null) {
					if (taxInvoiceTradeLineItemEntity.getUnitPriceEntity().getUnitAmount() != null) {

						taxInvoiceTradeLineItem.addContent(unitPrice);

						unitPrice.addContent(unitAmount);

						unitAmount.setText(String.valueOf(taxInvoiceTradeLineItemEntity.getUnitPriceEntity().getUnitAmount()));
					}
				}

				sequenceNumeric.setText(TaxUtil.formatLPadding(String.valueOf(taxInvoiceTradeLineItemEntity.getSequenceNumeric()), "0", 2));
			}
		}

		return document;
	}

	/**
	 * Returns "" for a null document. With isFormat false, the outputter's default Format is used
	 * unchanged.
	 */
	public static String toString(Document document, boolean isFormat)
			throws Exception {

		String strTemp = null;

		try {
			if (document != null) {
				XMLOutputter xMLOutputter = new XMLOutputter();
				if (isFormat) {
					// JDOM's getFormat returns a copy, so the changes made below take effect only
					// through the setFormat call.
					Format format = xMLOutputter.getFormat();
					// outputString returns characters rather than bytes, so the encoding only
					// names UTF-8 in the XML declaration. The newline separator and tab indent
					// shape the pretty-printed text.
					format.setEncoding("UTF-8");
					format.setLineSeparator("\n");
					format.setIndent("\t");
		
					xMLOutputter.setFormat(format);
				}
				// replaceAll takes a regular expression, but the pattern has no special
				// characters, so it matches that text literally.
				strTemp = xMLOutputter.outputString(document);
				// the schemaLocation is declared as a namespace; emit it as the xsi attribute instead
				strTemp = strTemp.replaceAll("xmlns:schemaLocation", "xsi:schemaLocation");
			} else {
				strTemp = "";
			}

		} catch (Exception e) {
			throw e;
		}

		return strTemp;
	}
}
