/*
 * Holds one long amount with 0 as its default; TaxBillUtilTest expects a line whose tax is 0 to
 * have no TotalTax element.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Tax amount of one line item.
 */
public class TotalTaxEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private long calculatedAmount;
	
	public long getCalculatedAmount() {
		return calculatedAmount;
	}
	
	public void setCalculatedAmount(long calculatedAmount) {
		this.calculatedAmount = calculatedAmount;
	}
}
