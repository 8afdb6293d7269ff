/*
 * Checks how entity setters enforce limits. A value over its limit throws ETaxException with a
 * coded message and leaves the field as it was, a number is limited by its digit count, and an ID
 * is measured before it is escaped.
 */
package com.fendetra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EntityLimitTest {

	@Test
	void aValuePastItsLimitThrowsTheMessageOfItsCodeAndKeepsTheOldValue() throws Exception {
		PartyEntity party = new PartyEntity();
		party.setNameText("Before");

		ETaxException e = assertThrows(ETaxException.class, () -> party.setNameText("x".repeat(201)));

		assertEquals("[error code : 3] Party NameText is longer than 200", e.getMessage());
		assertEquals("Before", party.getNameText());
	}

	@Test
	void aNumberIsMeasuredByItsDigits() throws Exception {
		ReferencedImportDocumentEntity document = new ReferencedImportDocumentEntity();
		document.setItemQuantity(999999);

		ETaxException e = assertThrows(ETaxException.class, () -> document.setItemQuantity(1000000));

		assertEquals("[error code : 16] ReferencedImportDocument ItemQuantity is longer than 6 digits", e.getMessage());
		assertEquals(999999, document.getItemQuantity());
	}

	@Test
	void aDocumentIdIsMeasuredBeforeItIsEscaped() throws Exception {
		ExchangedDocumentEntity document = new ExchangedDocumentEntity();

		// A raw length of 4 + 20 = 24 is accepted even though the escaped text is 31 characters,
		// while 25 raw characters throw, so the limit of 24 applies before escaping.
		document.setiD("A&B<" + "x".repeat(20));

		assertEquals("A&amp;B&lt;" + "x".repeat(20), document.getiD());
		assertThrows(ETaxException.class, () -> document.setiD("A&B<" + "x".repeat(21)));
	}
}
