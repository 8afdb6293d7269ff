/*
 * Holds the unit amount as a string, not a long; a line whose unit amount is null gets no
 * UnitPrice element.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Unit price of one line item.
 */
public class UnitPriceEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String unitAmount;
	
	public String getUnitAmount() {
		return unitAmount;
	}
	
	public void setUnitAmount(String unitAmount) {
		this.unitAmount = unitAmount;
	}
}
