/*
 * Stand-in for the com.turkcelltech.jac ASN.1 library, which no registry serves: only what this
 * project calls, written from its callers. A named INTEGER.
 */
package com.turkcelltech.jac;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Integer implements BerValue {

	private String name;
	private long value;

	public ASN1Integer() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public ASN1Primitive toPrimitive() {
		return new org.bouncycastle.asn1.ASN1Integer(value);
	}

	public void fromPrimitive(ASN1Primitive primitive) {
		value = org.bouncycastle.asn1.ASN1Integer.getInstance(primitive).longValueExact();
	}

	public String toString() {
		return name + " INTEGER : " + value;
	}
}
