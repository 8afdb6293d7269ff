/*
 * Stand-in for the com.turkcelltech.jac ASN.1 library, which no registry serves. Not a class of
 * that library: the part that each value of this stand-in shares, turning itself into
 * BouncyCastle's ASN.1 object, which does the BER byte work, and reading itself back from one.
 */
package com.turkcelltech.jac;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

interface BerValue {

	ASN1Primitive toPrimitive();

	void fromPrimitive(ASN1Primitive primitive) throws IOException;
}
