/*
 * Holds two strings set without checks. In TaxBillUtilTest the business type code is written
 * zero-padded, 7 as 07, and only for the invoicee; an invoicer organization with no tax
 * registration ID is left out entirely.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Organization of a party: its tax registration id and business type code.
 */
public class SpecifiedOrganizationEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String taxRegistrationID;
	private String businessTypeCode;
	
	public String getTaxRegistrationID() {
		return taxRegistrationID;
	}
	
	public void setTaxRegistrationID(String taxRegistrationID) {
		this.taxRegistrationID = taxRegistrationID;
	}
	
	public String getBusinessTypeCode() {
		return businessTypeCode;
	}
	
	public void setBusinessTypeCode(String businessTypeCode) {
		this.businessTypeCode = businessTypeCode;
	}
}
