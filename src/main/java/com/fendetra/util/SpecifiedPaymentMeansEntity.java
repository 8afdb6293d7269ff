package com.fendetra.util;

import java.io.Serializable;

/**
 * One means of payment: its type code and the amount paid.
 */
public class SpecifiedPaymentMeansEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String typeCode;
	/**
	 * Zero is left out. With a null type code as well, the SpecifiedPaymentMeans element is
	 * written empty.
	 */
	private long paidAmount;
	
	public String getTypeCode() {
		return typeCode;
	}
	
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	
	public long getPaidAmount() {
		return paidAmount;
	}
	
	public void setPaidAmount(long paidAmount) {
		this.paidAmount = paidAmount;
	}
}
