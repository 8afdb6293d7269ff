/*
 * Serializable base for the parties of an invoice, holding ID, type code, name and classification
 * strings plus optional organization, person and address entities. The string setters measure
 * their input with TaxUtil.getStringLength and throw ETaxException before storing, so a failed
 * call keeps the old value. The nested entities are stored as passed, without checks. Subclasses
 * add contacts but inherit toString.
 */
package com.fendetra.util;

import java.io.Serializable;

public class PartyEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String iD;
	private String typeCode;
	private String nameText;
	private String classificationCode;
	
	/**
	 * These references are kept as given; null means absent and prints as "null".
	 */
	private SpecifiedOrganizationEntity specifiedOrganizationEntity;
	private SpecifiedPersonEntity specifiedPersonEntity;
	private SpecifiedAddressEntity specifiedAddressEntity;
	
	public String getID() {
		return iD;
	}
	
	/**
	 * Codes 1 to 4 belong to ID, type code, name and classification, in that order.
	 * InvoiceePartyEntity's numeric ID uses code 13 instead.
	 */
	public void setID(String iD) throws ETaxException {
		if(TaxUtil.getStringLength(iD) > 13){
			throw new ETaxException(1);
		}
		
		this.iD = iD;
	}
	
	public String getTypeCode() {
		return typeCode;
	}
	
	public void setTypeCode(String typeCode) throws ETaxException {
		if(TaxUtil.getStringLength(typeCode) > 100){
			throw new ETaxException(2);
		}
		
		this.typeCode = typeCode;
	}
	
	public String getNameText() {
		return nameText;
	}
	
	/**
	 * Name allows 200, the largest limit of the four string fields; ID allows only 13.
	 */
	public void setNameText(String nameText) throws ETaxException {
		if(TaxUtil.getStringLength(nameText) > 200){
			throw new ETaxException(3);
		}
		
		this.nameText = nameText;
	}
	
	public String getClassificationCode() {
		return classificationCode;
	}
	
	public void setClassificationCode(String classificationCode) throws ETaxException {
		if(TaxUtil.getStringLength(classificationCode) > 100){
			throw new ETaxException(4);
		}
		
		this.classificationCode = classificationCode;
	}
	
	public SpecifiedOrganizationEntity getSpecifiedOrganizationEntity() {
		return specifiedOrganizationEntity;
	}
	
	public void setSpecifiedOrganizationEntity(
			SpecifiedOrganizationEntity specifiedOrganizationEntity) {
		this.specifiedOrganizationEntity = specifiedOrganizationEntity;
	}
	
	public SpecifiedPersonEntity getSpecifiedPersonEntity() {
		return specifiedPersonEntity;
	}
	
	public void setSpecifiedPersonEntity(SpecifiedPersonEntity specifiedPersonEntity) {
		this.specifiedPersonEntity = specifiedPersonEntity;
	}
	
	public SpecifiedAddressEntity getSpecifiedAddressEntity() {
		return specifiedAddressEntity;
	}
	
	public void setSpecifiedAddressEntity(SpecifiedAddressEntity specifiedAddressEntity) {
		this.specifiedAddressEntity = specifiedAddressEntity;
	}
	
	/**
	 * Prints fields in alphabetical order rather than declaration order, and leaves out subclass
	 * fields such as definedContactEntity.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("PartyEntity [classificationCode=");
		sb.append(classificationCode);
		sb.append(", iD=");
		sb.append(iD);
		sb.append(", nameText=");
		sb.append(nameText);
		sb.append(", specifiedAddressEntity=");
		sb.append(specifiedAddressEntity);
		sb.append(", specifiedOrganizationEntity=");
		sb.append(specifiedOrganizationEntity);
		sb.append(", specifiedPersonEntity=");
		sb.append(specifiedPersonEntity);
		sb.append(", typeCode=");
		sb.append(typeCode);
		sb.append("]");
		
		return sb.toString();
	}
	
}
