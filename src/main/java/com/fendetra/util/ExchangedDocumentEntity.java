/*
 * Serializable document header holding a string ID that is escaped for XML when set, a numeric
 * issue date-time and an optional ReferencedDocumentEntity. Both checked setters validate with
 * TaxUtil.getStringLength and throw ETaxException with code 11 or 12 before storing, so rejected
 * input never replaces the held value.
 */
package com.fendetra.util;

import java.io.Serializable;

public class ExchangedDocumentEntity implements Serializable {
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String iD;
	/**
	 * This is a primitive long, so a new object reports 0 until it is set.
	 */
	private long   issueDateTime;
	private ReferencedDocumentEntity referencedDocumentEntity;
	
	public String getiD() {
		return iD;
	}
	/**
	 * The length is checked before escaping, so the stored value can be longer than 24 characters
	 * after &amp; and similar expansions.
	 */
	public void setiD(String iD) throws ETaxException {
		if(TaxUtil.getStringLength(iD) > 24){
			throw new ETaxException(11);
		}
		
		// 1. & => &amp;	   
		// 2. < => &lt;	   
		// 3. > => &gt;
		// 4. ' => &apos;
		// 5. " => &quot;
		this.iD = TaxUtil.replaceXMLData(iD);
	}
	
	public long getIssueDateTime() {
		return issueDateTime;
	}
	/**
	 * Uses the long overload of TaxUtil.getStringLength, so the limit applies to the number as
	 * that method measures it.
	 */
	public void setIssueDateTime(long issueDateTime) throws ETaxException {
		
		if(TaxUtil.getStringLength(issueDateTime) > 14){
			throw new ETaxException(12);
		}
		
		this.issueDateTime = issueDateTime;
	}
	
	public ReferencedDocumentEntity getReferencedDocumentEntity() {
		return referencedDocumentEntity;
	}
	/**
	 * Stored without any check; null means no reference.
	 */
	public void setReferencedDocumentEntity(
			ReferencedDocumentEntity referencedDocumentEntity) {
		this.referencedDocumentEntity = referencedDocumentEntity;
	}
	
	/**
	 * The nested reference prints through its own toString, or as "null" when unset.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("ExchangedDocumentEntity [iD=");
		sb.append(iD);
		sb.append(", issueDateTime=");
		sb.append(issueDateTime);
		sb.append(", referencedDocumentEntity=");
		sb.append(referencedDocumentEntity);
		sb.append("]");
		
		return sb.toString();
	}
	
}
