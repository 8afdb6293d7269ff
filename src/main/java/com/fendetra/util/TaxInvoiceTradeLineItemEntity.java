/*
 * Holds one invoice line: a sequence number and amounts as longs, texts and the unit quantity as
 * strings, and nested tax and unit price holders. TaxBillUtil.createTaxInvoiceTradeLineItem takes
 * a list of these and writes at most the first 100 as TaxInvoiceTradeLineItem elements.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * One line item of the invoice; zero amounts and null texts are left out of the XML.
 */
public class TaxInvoiceTradeLineItemEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	/**
	 * Written padded to two digits, so 7 becomes 07 in TaxBillUtilTest, and still written when
	 * every other field is empty.
	 */
	private long sequenceNumeric;
	private String descriptionText;
	private long invoiceAmount;
	private String chargeableUnitQuantity;
	private String informationText;
	private String nameText;
	/**
	 * A long, so the default 0 counts as unset and keeps PurchaseExpiryDateTime out of the XML.
	 */
	private long purchaseExpiryDateTime;
	/**
	 * Both nested holders may be null. When they are set but hold only 0 or null, TaxBillUtilTest
	 * expects neither TotalTax nor UnitPrice to be written.
	 */
	private TotalTaxEntity totalTaxEntity;
	private UnitPriceEntity unitPriceEntity;
	
	public long getSequenceNumeric() {
		return sequenceNumeric;
	}
	
	public void setSequenceNumeric(long sequenceNumeric) {
		this.sequenceNumeric = sequenceNumeric;
	}
	
	public String getDescriptionText() {
		return descriptionText;
	}
	
	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}
	
	public long getInvoiceAmount() {
		return invoiceAmount;
	}
	
	public void setInvoiceAmount(long invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}
	
	public String getChargeableUnitQuantity() {
		return chargeableUnitQuantity;
	}
	
	public void setChargeableUnitQuantity(String chargeableUnitQuantity) {
		this.chargeableUnitQuantity = chargeableUnitQuantity;
	}
	
	public String getInformationText() {
		return informationText;
	}
	
	public void setInformationText(String informationText) {
		this.informationText = informationText;
	}
	
	public String getNameText() {
		return nameText;
	}
	
	public void setNameText(String nameText) {
		this.nameText = nameText;
	}
	
	public long getPurchaseExpiryDateTime() {
		return purchaseExpiryDateTime;
	}
	
	public void setPurchaseExpiryDateTime(long purchaseExpiryDateTime) {
		this.purchaseExpiryDateTime = purchaseExpiryDateTime;
	}
	
	public TotalTaxEntity getTotalTaxEntity() {
		return totalTaxEntity;
	}
	
	public void setTotalTaxEntity(TotalTaxEntity totalTaxEntity) {
		this.totalTaxEntity = totalTaxEntity;
	}
	
	public UnitPriceEntity getUnitPriceEntity() {
		return unitPriceEntity;
	}
	
	public void setUnitPriceEntity(UnitPriceEntity unitPriceEntity) {
		this.unitPriceEntity = unitPriceEntity;
	}
}
