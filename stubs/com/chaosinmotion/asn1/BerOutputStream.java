/*
 * Stand-in for the com.chaosinmotion.asn1 library, which no registry serves: only what this
 * project calls, written from its callers. The values of com.turkcelltech.jac write their BER
 * encoding (definite lengths) to this stream.
 */
package com.chaosinmotion.asn1;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class BerOutputStream extends FilterOutputStream {

	/** The project always passes mode 2; this stand-in writes definite lengths whatever the mode. */
	public BerOutputStream(OutputStream out, int mode) {
		super(out);
	}
}
