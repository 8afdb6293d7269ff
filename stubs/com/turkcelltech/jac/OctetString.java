/*
 * Stand-in for the com.turkcelltech.jac ASN.1 library, which no registry serves: only what this
 * project calls, written from its callers. A named OCTET STRING.
 */
package com.turkcelltech.jac;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.encoders.Hex;

import com.chaosinmotion.asn1.BerOctetString;

public class OctetString extends BerOctetString implements BerValue {

	private String name;

	public OctetString() {
	}

	public OctetString(String name) {
		this.name = name;
	}

	public OctetString(byte[] value) {
		this.value = value;
	}

	public OctetString(String name, byte[] value) {
		this.name = name;
		this.value = value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public ASN1Primitive toPrimitive() {
		return new DEROctetString(value);
	}

	public void fromPrimitive(ASN1Primitive primitive) {
		value = ASN1OctetString.getInstance(primitive).getOctets();
	}

	public String toString() {
		return name + " OCTET STRING : " + (value == null ? "null" : Hex.toHexString(value));
	}
}
