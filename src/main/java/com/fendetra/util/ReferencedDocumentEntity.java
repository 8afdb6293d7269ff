/*
 * Serializable reference to another document by ID, whose toString appears inside
 * ExchangedDocumentEntity.toString.
 */
package com.fendetra.util;

import java.io.Serializable;

public class ReferencedDocumentEntity implements Serializable{
	private static final long serialVersionUID = 2129567522865907532L;
	
	private String iD;
	
	public String getiD() {
		return iD;
	}
	
	/**
	 * The length is checked on the raw string, with code 14, before escaping, so the stored ID can
	 * exceed 24 characters once & or < are expanded.
	 */
	public void setiD(String iD) throws ETaxException {
		if(TaxUtil.getStringLength(iD) > 24){
			throw new ETaxException(14);
		}
		
		// 1. & => &amp;	   
		// 2. < => &lt;	   
		// 3. > => &gt;
		// 4. ' => &apos;
		// 5. " => &quot;
		this.iD = TaxUtil.replaceXMLData(iD);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("ReferencedDocumentEntity [iD=");
		sb.append(iD);
		sb.append("]");
		
		return sb.toString();
	}
	
}
