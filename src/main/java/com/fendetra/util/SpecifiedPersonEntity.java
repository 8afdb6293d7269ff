/*
 * Holds one name string; TaxBillUtilTest expects SpecifiedPerson with its NameText for invoicer,
 * invoicee and broker.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Representative person of a party.
 */
public class SpecifiedPersonEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String nameText;
	
	public String getNameText() {
		return nameText;
	}
	
	public void setNameText(String nameText) {
		this.nameText = nameText;
	}
}
