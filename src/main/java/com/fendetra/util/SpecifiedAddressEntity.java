/*
 * Holds one free-text address line, set without checks; TaxBillUtilTest expects a party whose
 * address line is null to get no SpecifiedAddress element.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Address of a party in one line.
 */
public class SpecifiedAddressEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String lineOneText;
	
	public String getLineOneText() {
		return lineOneText;
	}
	
	public void setLineOneText(String lineOneText) {
		this.lineOneText = lineOneText;
	}
}
