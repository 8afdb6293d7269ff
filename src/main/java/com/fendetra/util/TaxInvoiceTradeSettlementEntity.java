/*
 * Groups the parties and totals that createInvoicerParty, createInvoiceeParty, createBrokerParty
 * and createSpecifiedMonetarySummation each read, so one filled instance is passed to all of them.
 * Parties are stored as the PartyEntity base type, so invoicer and invoicee subclasses both fit.
 */
package com.fendetra.util;

import java.io.Serializable;

/**
 * The parties and the monetary summation of the TaxInvoiceTradeSettlement section; the broker is
 * optional.
 */
public class TaxInvoiceTradeSettlementEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private PartyEntity invoicerParty;
	private PartyEntity invoiceeParty;
	/**
	 * When null, createBrokerParty adds no BrokerParty element, as TaxBillUtilTest expects.
	 */
	private PartyEntity brokerParty;
	/**
	 * Payment means are not held here; they go to createSpecifiedPaymentMeans as a separate list.
	 */
	private SpecifiedMonetarySummationEntity specifiedMonetarySummationEntity;
	
	public PartyEntity getInvoicerParty() {
		return invoicerParty;
	}
	
	public void setInvoicerParty(PartyEntity invoicerParty) {
		this.invoicerParty = invoicerParty;
	}
	
	public PartyEntity getInvoiceeParty() {
		return invoiceeParty;
	}
	
	public void setInvoiceeParty(PartyEntity invoiceeParty) {
		this.invoiceeParty = invoiceeParty;
	}
	
	public PartyEntity getBrokerParty() {
		return brokerParty;
	}
	
	public void setBrokerParty(PartyEntity brokerParty) {
		this.brokerParty = brokerParty;
	}
	
	public SpecifiedMonetarySummationEntity getSpecifiedMonetarySummationEntity() {
		return specifiedMonetarySummationEntity;
	}
	
	public void setSpecifiedMonetarySummationEntity(
			SpecifiedMonetarySummationEntity specifiedMonetarySummationEntity) {
		this.specifiedMonetarySummationEntity = specifiedMonetarySummationEntity;
	}
}
