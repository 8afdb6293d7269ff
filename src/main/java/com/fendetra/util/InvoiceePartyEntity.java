/*
 * PartyEntity for the invoicee, adding a numeric ID and primary and secondary contacts that are
 * stored as given.
 */
package com.fendetra.util;

public class InvoiceePartyEntity extends PartyEntity
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	/**
	 * Kept apart from the inherited String ID: getiD/setiD here use this long, while getID/setID
	 * use PartyEntity's field.
	 */
	private long iD;
	private PrimaryDefinedContact primaryDefinedContact;
	private SecondaryDefinedContact secondaryDefinedContact;
	
	public long getiD() {
		return iD;
	}
	/**
	 * The limit is 13 with code 13, whereas the inherited String setter uses code 1 for the same
	 * limit.
	 */
	public void setiD(long iD) throws ETaxException {
		
		if(TaxUtil.getStringLength(iD) > 13){
			throw new ETaxException(13);
		}
		
		this.iD = iD;
	}
	
	public PrimaryDefinedContact getPrimaryDefinedContact() {
		return primaryDefinedContact;
	}
	public void setPrimaryDefinedContact(
			PrimaryDefinedContact primaryDefinedContact) {
		this.primaryDefinedContact = primaryDefinedContact;
	}
	
	public SecondaryDefinedContact getSecondaryDefinedContact() {
		return secondaryDefinedContact;
	}
	public void setSecondaryDefinedContact(
			SecondaryDefinedContact secondaryDefinedContact) {
		this.secondaryDefinedContact = secondaryDefinedContact;
	}
	
}
