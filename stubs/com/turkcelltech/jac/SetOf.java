/*
 * Stand-in for the com.turkcelltech.jac ASN.1 library, which no registry serves: only what this
 * project calls, written from its callers. A named SET OF; decoding makes one element per entry
 * as a new instance of the template's class. Entries keep the order they were added in.
 */
package com.turkcelltech.jac;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DLSet;

public class SetOf implements BerValue {

	private String name;
	private final Object template;
	private final List<Object> elements = new ArrayList<>();

	public SetOf(Object template) {
		this.template = template;
	}

	public SetOf(String name, Object template) {
		this.name = name;
		this.template = template;
	}

	public void addElement(Object element) {
		elements.add(element);
	}

	public Object get(int index) {
		return elements.get(index);
	}

	public ASN1Primitive toPrimitive() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		for (Object element : elements) {
			vector.add(((BerValue) element).toPrimitive());
		}
		return new DLSet(vector);
	}

	public void fromPrimitive(ASN1Primitive primitive) throws IOException {
		elements.clear();
		for (ASN1Encodable entry : ASN1Set.getInstance(primitive)) {
			BerValue element;
			try {
				element = (BerValue) template.getClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IOException(name + ": cannot make an element like " + template.getClass().getName(), e);
			}
			element.fromPrimitive(entry.toASN1Primitive());
			elements.add(element);
		}
	}

	public String toString() {
		return name + " SET OF " + elements;
	}
}
