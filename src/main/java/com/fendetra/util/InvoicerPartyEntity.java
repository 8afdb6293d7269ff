/*
 * PartyEntity with one added DefinedContactEntity, stored as given. The inherited toString does
 * not print that contact.
 */
package com.fendetra.util;

public class InvoicerPartyEntity extends PartyEntity
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private DefinedContactEntity definedContactEntity;

	public DefinedContactEntity getDefinedContactEntity() {
		return definedContactEntity;
	}

	public void setDefinedContactEntity(DefinedContactEntity definedContactEntity) {
		this.definedContactEntity = definedContactEntity;
	}
}
