/*
 * Stand-in for the com.chaosinmotion.asn1 library, which no registry serves: only what this
 * project calls, written from its callers. The values of com.turkcelltech.jac read their BER
 * encoding from this stream.
 */
package com.chaosinmotion.asn1;

import java.io.FilterInputStream;
import java.io.InputStream;

public class BerInputStream extends FilterInputStream {

	public BerInputStream(InputStream in) {
		super(in);
	}
}
