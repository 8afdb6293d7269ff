/*
 * Checks how TaxUtil moves between XML files, strings and DOM documents. One test reads a UTF-8
 * file and an ISO-8859-1 file. The other writes a parsed document back out as plain text and as
 * canonical text.
 */
package com.fendetra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class TaxUtilDocumentTest {

	@TempDir
	File folder;

	@Test
	void readsAnInvoiceFileInUtf8OrAnotherEncoding() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		File utf8 = new File(folder, "utf8.xml");
		Files.write(utf8.toPath(), "<TaxInvoice><NameText>세금 Co.</NameText></TaxInvoice>".getBytes(StandardCharsets.UTF_8));
		File latin1 = new File(folder, "latin1.xml");
		// In ISO-8859-1 the é is a byte that is not valid UTF-8, so only the ASCII prefix of the
		// name is asserted, while the ID shows that the rest of the file still parses.
		Files.write(latin1.toPath(), "<TaxInvoice><NameText>Caf\u00e9</NameText><ID>42</ID></TaxInvoice>".getBytes(StandardCharsets.ISO_8859_1));

		assertEquals("세금 Co.", taxUtil.xmlfileToDocument(utf8.getPath()).getElementsByTagName("NameText").item(0).getTextContent());
		Document other = taxUtil.xmlfileToDocument(latin1.getPath());
		assertEquals("42", other.getElementsByTagName("ID").item(0).getTextContent());
		assertTrue(other.getElementsByTagName("NameText").item(0).getTextContent().startsWith("Caf"));
	}

	@Test
	void turnsDocumentsToAndFromText() throws Exception {
		TaxUtil taxUtil = new TaxUtil(TestSupport.settings(TestSupport.SHA256_SENDER));
		Document document = taxUtil.getDocumentXmlData("<TaxInvoice xmlns:kec=\"urn:kr:or:kec:standard:Tax:"
				+ "ReusableAggregateBusinessInformationEntitySchemaModule:1:0\"><ID>세금</ID><Empty/></TaxInvoice>");

		String plain = taxUtil.getStringDocument(document);
		// With the flag true, the asserts expect three things: the unused namespace declaration is
		// kept, an XML declaration and CRLF come first, and the empty element is written as a
		// start and end tag pair.
		String canonical = taxUtil.getStringDocument(document, true);

		// Plain output drops the declaration that no element uses, and parsing it again keeps the
		// Korean text.
		assertFalse(plain.contains("xmlns:kec"), plain);
		assertEquals("세금", taxUtil.getDocumentXmlData(plain).getElementsByTagName("ID").item(0).getTextContent());
		assertTrue(canonical.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<TaxInvoice xmlns:kec="), canonical);
		assertTrue(canonical.endsWith("<ID>세금</ID><Empty></Empty></TaxInvoice>"), canonical);
	}
}
