/*
 * Serializable reference to an import document, holding an ID, an item quantity and an optional
 * acceptable period. Both scalar setters throw ETaxException before assigning, so rejected input
 * leaves the previous value in place. The period is stored as given.
 */
package com.fendetra.util;

import java.io.Serializable;

public class ReferencedImportDocumentEntity implements Serializable{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String iD;
	private long itemQuantity;
	private AcceptablePeriodEntity acceptablePeriodEntity;
	
	public String getiD() {
		return iD;
	}
	
	/**
	 * The limit is 15 with code 15. Unlike ReferencedDocumentEntity, this ID is stored without XML
	 * escaping.
	 */
	public void setiD(String iD) throws ETaxException {
		if(TaxUtil.getStringLength(iD) > 15){
			throw new ETaxException(15);
		}
		
		this.iD = iD;
	}
	
	public long getItemQuantity() {
		return itemQuantity;
	}
	
	/**
	 * The quantity is measured with the long overload of TaxUtil.getStringLength and checked
	 * against 6.
	 */
	public void setItemQuantity(long itemQuantity) throws ETaxException {
		if(TaxUtil.getStringLength(itemQuantity) > 6){
			throw new ETaxException(16);
		}
		
		this.itemQuantity = itemQuantity;
	}
	
	public AcceptablePeriodEntity getAcceptablePeriodEntity() {
		return acceptablePeriodEntity;
	}
	
	public void setAcceptablePeriodEntity(
			AcceptablePeriodEntity acceptablePeriodEntity) {
		this.acceptablePeriodEntity = acceptablePeriodEntity;
	}

	/**
	 * The nested period prints through AcceptablePeriodEntity.toString, end before start, or as
	 * "null" when unset.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("ReferencedImportDocumentEntity [acceptablePeriodEntity=");
		sb.append(acceptablePeriodEntity);
		sb.append(", iD=");
		sb.append(iD);
		sb.append(", itemQuantity=");
		sb.append(itemQuantity);
		sb.append("]");
		
		return sb.toString();
	}
	
}
