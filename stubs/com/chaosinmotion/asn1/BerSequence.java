/*
 * Stand-in for the com.chaosinmotion.asn1 library, which no registry serves: only what this
 * project calls, written from its callers. A SEQUENCE value: its elements in order.
 */
package com.chaosinmotion.asn1;

import java.util.ArrayList;
import java.util.List;

public class BerSequence {

	protected final List<Object> elements = new ArrayList<>();

	/** The index-th element. */
	public Object get(int index) {
		return elements.get(index);
	}
}
