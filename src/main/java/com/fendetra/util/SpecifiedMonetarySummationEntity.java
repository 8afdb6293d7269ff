/*
 * Holds the three totals as longs, with no check that they add up. Unlike line item amounts, zeros
 * here are still written: an empty summation yields ChargeTotalAmount, TaxTotalAmount and
 * GrandTotalAmount of 0 in TaxBillUtilTest.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * Totals of the invoice: charge, tax and grand total.
 */
public class SpecifiedMonetarySummationEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private long chargeTotalAmount;
	private long taxTotalAmount;
	private long grandTotalAmount;
	
	public long getChargeTotalAmount() {
		return chargeTotalAmount;
	}
	
	public void setChargeTotalAmount(long chargeTotalAmount) {
		this.chargeTotalAmount = chargeTotalAmount;
	}
	
	public long getTaxTotalAmount() {
		return taxTotalAmount;
	}
	
	public void setTaxTotalAmount(long taxTotalAmount) {
		this.taxTotalAmount = taxTotalAmount;
	}
	
	public long getGrandTotalAmount() {
		return grandTotalAmount;
	}
	
	public void setGrandTotalAmount(long grandTotalAmount) {
		this.grandTotalAmount = grandTotalAmount;
	}
}
