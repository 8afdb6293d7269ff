/*
 * Checks the BER-encoded invoice package from both sides. TaxUtil and TaxUtilBin build packages
 * from signed invoices, and TaxInvoicePackage.encoding builds one from raw bytes. Each result is
 * decoded back through the same class to compare the count, the invoice bytes and the r values.
 * The last test goes through files instead: it writes a package with encode and lets decoding
 * split it into one XML file per invoice.
 */
package com.fendetra.crypto.tax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.chaosinmotion.asn1.BerInputStream;
import com.chaosinmotion.asn1.BerOutputStream;
import com.fendetra.util.TaxBillUtil;
import com.fendetra.util.TaxUtil;
import com.fendetra.util.TaxUtilBin;
import com.fendetra.util.TestSupport;

class TaxInvoicePackageTest {

	/**
	 * Reads the bytes back into a fresh package, the inverse of what packaging and encoding
	 * produce.
	 */
	private static TaxInvoicePackage decode(byte[] pack) throws Exception {
		TaxInvoicePackage decoded = new TaxInvoicePackage();
		decoded.decode(new BerInputStream(new ByteArrayInputStream(pack)));
		return decoded;
	}

	/**
	 * The set holds untyped elements, so each entry is cast to TaxInvoiceData.
	 */
	private static TaxInvoiceData entry(TaxInvoicePackage pack, int index) {
		return (TaxInvoiceData) pack.taxInvoiceSet.get(index);
	}

	@Test
	void packagingPutsSignedInvoicesAndTheirRValuesIntoAPackage() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		List<Object> signed = Arrays.asList(taxUtil.signXML(TestSupport.invoice(taxUtil, 330000)),
				taxUtil.signXML(TestSupport.invoice(taxUtil, 440000)));
		// The r values are hex text: the bytes of "0a0b" come out of the package as 0x0a, 0x0b.
		List<Object> rValues = Arrays.asList("0a0b".getBytes(), "0c0d".getBytes());

		TaxInvoicePackage decoded = decode(taxUtil.packaging(new ArrayList<>(signed), new ArrayList<>(rValues), 2));

		assertEquals(2, decoded.count.getValue());
		assertArrayEquals(new byte[] { 0x0a, 0x0b }, entry(decoded, 0).rvalue.getValue());
		assertArrayEquals(new byte[] { 0x0c, 0x0d }, entry(decoded, 1).rvalue.getValue());
		for (int i = 0; i < 2; i++) {
			// Each invoice is parsed back from its UTF-8 bytes. Verifying the parsed copy checks
			// that packing left the signed content intact, and the grand totals show that the
			// order 330000 then 440000 is kept.
			Document invoice = taxUtil.getDocumentXmlData(new String(entry(decoded, i).taxInvoice.getValue(), StandardCharsets.UTF_8));
			assertEquals(i == 0 ? "330000" : "440000", invoice.getElementsByTagName("GrandTotalAmount").item(0).getTextContent());
			assertTrue(taxUtil.verifyXML(invoice));
		}
	}

	@Test
	void packagingWithoutRValuesTakesRFromTheSendersKey() throws Exception {
		// issueCredentials writes the sender's credentials and returns the r value that packaging
		// must take from them when no r values are given.
		byte[] r = TestSupport.issueCredentials();
		TaxUtilBin taxUtil = new TaxUtilBin(TestSupport.settings(TestSupport.SHA256_SENDER));
		Document invoice = taxUtil.signXML(taxUtil.getDocumentXmlData(
				TaxBillUtil.toString(TestSupport.buildInvoice(330000), false)));

		TaxInvoicePackage decoded = decode(taxUtil.packaging(new ArrayList<>(List.of(invoice)), null, 1));

		assertEquals(1, decoded.count.getValue());
		assertArrayEquals(r, entry(decoded, 0).rvalue.getValue());
	}

	@Test
	void encodingRepeatsTheInvoiceCountTimes() throws Exception {
		byte[] invoice = "<TaxInvoice/>".getBytes(StandardCharsets.UTF_8);

		// encoding repeats one invoice and one r value count times, and a count of 0 gives an
		// empty set rather than an error.
		TaxInvoicePackage three = decode(new TaxInvoicePackage().encoding(invoice, new byte[] { 1, 2 }, 3));
		TaxInvoicePackage none = decode(new TaxInvoicePackage().encoding(invoice, new byte[] { 1, 2 }, 0));

		assertEquals(3, three.count.getValue());
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(invoice, entry(three, i).taxInvoice.getValue());
			assertArrayEquals(new byte[] { 1, 2 }, entry(three, i).rvalue.getValue());
		}
		assertEquals(0, none.count.getValue());
		assertThrows(IndexOutOfBoundsException.class, () -> none.taxInvoiceSet.get(0));
	}

	@Test
	void decodingWritesEachInvoiceOfThePackageFileToItsOwnFile() throws Exception {
		// "C:/pack.asn" is, on this system, pack.asn in a folder named "C:" in the working directory
		File folder = new File("C:");
		folder.mkdir();
		try {
			TaxInvoicePackage pack = new TaxInvoicePackage();
			// The package is built by hand with two invoices and one-byte r values, so decoding
			// reads a known file.
			pack.count.setValue(2);
			pack.taxInvoiceSet.addElement(new TaxInvoiceData("<TaxInvoice>1</TaxInvoice>".getBytes(), Hex.decode("01")));
			pack.taxInvoiceSet.addElement(new TaxInvoiceData("<TaxInvoice>2</TaxInvoice>".getBytes(), Hex.decode("02")));
			try (FileOutputStream out = new FileOutputStream(new File(folder, "pack.asn"))) {
				pack.encode(new BerOutputStream(out, 2));
			}

			// decoding takes no arguments: it reads pack.asn from that location and writes each
			// invoice to new_TaxInvoice_Sample_NN.xml, numbered from 01.
			new TaxInvoicePackage().decoding();

			assertEquals("<TaxInvoice>1</TaxInvoice>", new String(TestSupport.read("C:/new_TaxInvoice_Sample_01.xml")));
			assertEquals("<TaxInvoice>2</TaxInvoice>", new String(TestSupport.read("C:/new_TaxInvoice_Sample_02.xml")));
		} finally {
			// The files are removed first because deleting a folder fails while it still holds
			// files.
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}
}
