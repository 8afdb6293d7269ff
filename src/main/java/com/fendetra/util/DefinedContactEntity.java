/*
 * Serializable contact record holding department, person, telephone and URI strings. Every setter
 * measures its argument with TaxUtil.getStringLength and throws ETaxException before assigning
 * when the limit is exceeded, so a failed call leaves the field unchanged. The limits and codes
 * are department 100/7, person 100/8, telephone 20/9 and URI 100/10.
 */
package com.fendetra.util;

import java.io.Serializable;

public class DefinedContactEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String departmentNameText;
	private String personNameText;
	private String telephoneCommunication;
	private String uRICommunication;
	
	
	public String getDepartmentNameText() {
		return departmentNameText;
	}
	/**
	 * Codes 7 to 10 become messages through ErrorCode, so error.properties needs the keys
	 * error7.string through error10.string for readable messages.
	 */
	public void setDepartmentNameText(String departmentNameText) throws ETaxException {
		if(TaxUtil.getStringLength(departmentNameText) > 100){
			throw new ETaxException(7);
		}
		
		this.departmentNameText = departmentNameText;
	}
	
	public String getPersonNameText() {
		return personNameText;
	}
	public void setPersonNameText(String personNameText) throws ETaxException {
		if(TaxUtil.getStringLength(personNameText) > 100){
			throw new ETaxException(8);
		}
		
		this.personNameText = personNameText;
	}
	
	public String getTelephoneCommunication() {
		return telephoneCommunication;
	}
	/**
	 * Telephone has the tightest limit, 20, while the other three fields allow 100.
	 */
	public void setTelephoneCommunication(String telephoneCommunication) throws ETaxException {
		if(TaxUtil.getStringLength(telephoneCommunication) > 20){
			throw new ETaxException(9);
		}
		
		this.telephoneCommunication = telephoneCommunication;
	}
	
	public String getURICommunication() {
		return uRICommunication;
	}
	
	public void setURICommunication(String uRICommunication) throws ETaxException {
		if(TaxUtil.getStringLength(uRICommunication) > 100){
			throw new ETaxException(10);
		}
		
		this.uRICommunication = uRICommunication;
	}
	
	/**
	 * A null field prints as "null", because StringBuffer.append of a null String appends that
	 * word.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("DefinedContactEntity [departmentNameText=");
		sb.append(departmentNameText);
		sb.append(", personNameText=");
		sb.append(personNameText);
		sb.append(", telephoneCommunication=");
		sb.append(telephoneCommunication);
		sb.append(", uRICommunication=");
		sb.append(uRICommunication);
		sb.append("]");
		
		return sb.toString();
	}
	
}
