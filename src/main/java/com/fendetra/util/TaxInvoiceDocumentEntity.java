/*
 * Carries the invoice document section as plain strings plus one nested import document, stored as
 * given. TaxBillUtil.createTaxInvoiceDocument reads it together with a separate list of
 * description texts that this class does not hold.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Fields of the TaxInvoiceDocument section; the purpose and amendment codes and the referenced
 * import document are optional.
 */
public class TaxInvoiceDocumentEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String issueID;
	private String typeCode;
	private String issueDateTime;
	private String purposeCode;
	/**
	 * The written order differs from the field order. As TaxBillUtilTest expects, it is IssueID,
	 * TypeCode, the descriptions and IssueDateTime, then AmendmentStatusCode before PurposeCode,
	 * and the import document last.
	 */
	private String amendmentStatusCode;
	private ReferencedImportDocumentEntity referencedImportDocumentEntity;
	
	public String getIssueID() {
		return issueID;
	}
	
	public void setIssueID(String issueID) {
		this.issueID = issueID;
	}
	
	public String getTypeCode() {
		return typeCode;
	}
	
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	
	public String getIssueDateTime() {
		return issueDateTime;
	}
	
	public void setIssueDateTime(String issueDateTime) {
		this.issueDateTime = issueDateTime;
	}
	
	public String getPurposeCode() {
		return purposeCode;
	}
	
	public void setPurposeCode(String purposeCode) {
		this.purposeCode = purposeCode;
	}
	
	public String getAmendmentStatusCode() {
		return amendmentStatusCode;
	}
	
	public void setAmendmentStatusCode(String amendmentStatusCode) {
		this.amendmentStatusCode = amendmentStatusCode;
	}
	
	public ReferencedImportDocumentEntity getReferencedImportDocumentEntity() {
		return referencedImportDocumentEntity;
	}
	
	public void setReferencedImportDocumentEntity(
			ReferencedImportDocumentEntity referencedImportDocumentEntity) {
		this.referencedImportDocumentEntity = referencedImportDocumentEntity;
	}
}
