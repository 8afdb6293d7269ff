/*
 * Serializable holder for a start and an end date-time string. Each setter measures its value with
 * TaxUtil.getStringLength and rejects anything longer than 8.
 */
package com.fendetra.util;

import java.io.Serializable;

public class AcceptablePeriodEntity implements Serializable
{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String startDateTime;
	private String endDateTime;
	
	public String getStartDateTime() {
		return startDateTime;
	}
	
	/**
	 * Throws ETaxException(5) before assigning, so a failed call keeps the old value.
	 * setEndDateTime does the same with code 6.
	 */
	public void setStartDateTime(String startDateTime) throws ETaxException {
		if(TaxUtil.getStringLength(startDateTime) > 8){
			throw new ETaxException(5);
		}
		
		this.startDateTime = startDateTime;
	}
	
	public String getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(String endDateTime) throws ETaxException {
		if(TaxUtil.getStringLength(endDateTime) > 8){
			throw new ETaxException(6);
		}
		
		this.endDateTime = endDateTime;
	}
	
	/**
	 * Prints endDateTime before startDateTime.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("AcceptablePeriodEntity [endDateTime=");
		sb.append(endDateTime);
		sb.append(", startDateTime=");
		sb.append(startDateTime);
		sb.append("]");
		
		return sb.toString();
	}
	
}
