/*
 * Stand-in for the com.turkcelltech.jac ASN.1 library, which no registry serves: only what this
 * project calls, written from its callers. A named SEQUENCE whose elements are added in the
 * order they are encoded; decoding fills those same elements in that order.
 */
package com.turkcelltech.jac;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DLSequence;

import com.chaosinmotion.asn1.BerInputStream;
import com.chaosinmotion.asn1.BerOutputStream;
import com.chaosinmotion.asn1.BerSequence;

public class Sequence extends BerSequence implements BerValue {

	private String name;

	public Sequence() {
	}

	public Sequence(String name) {
		this.name = name;
	}

	public void addElement(Object element) {
		elements.add(element);
	}

	public List<Object> getList() {
		return elements;
	}

	public void encode(BerOutputStream out) throws IOException {
		out.write(toPrimitive().getEncoded(ASN1Encoding.DL));
		out.flush();
	}

	public void decode(BerInputStream in) throws IOException {
		fromPrimitive(new ASN1InputStream(in).readObject());
	}

	public ASN1Primitive toPrimitive() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		for (Object element : elements) {
			vector.add(((BerValue) element).toPrimitive());
		}
		return new DLSequence(vector);
	}

	public void fromPrimitive(ASN1Primitive primitive) throws IOException {
		ASN1Sequence sequence = ASN1Sequence.getInstance(primitive);
		if (sequence.size() != elements.size()) {
			throw new IOException(name + ": " + sequence.size() + " elements where " + elements.size() + " are expected");
		}
		for (int i = 0; i < elements.size(); i++) {
			((BerValue) elements.get(i)).fromPrimitive(sequence.getObjectAt(i).toASN1Primitive());
		}
	}

	public String toString() {
		return name + " SEQUENCE " + elements;
	}
}
