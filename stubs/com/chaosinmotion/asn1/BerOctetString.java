/*
 * Stand-in for the com.chaosinmotion.asn1 library, which no registry serves: only what this
 * project calls, written from its callers. An OCTET STRING value.
 */
package com.chaosinmotion.asn1;

public class BerOctetString {

	protected byte[] value;

	public byte[] getValue() {
		return value;
	}
}
