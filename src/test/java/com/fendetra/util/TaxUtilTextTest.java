/*
 * Checks TaxUtil's static text helpers: counting and cutting by width with a Korean character as
 * two, left padding, escaping the five XML characters, and hex-to-byte conversion.
 */
package com.fendetra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TaxUtilTextTest {

	@Test
	void getStringLengthCountsAKoreanCharacterAsTwo() {
		assertEquals(3, TaxUtil.getStringLength("abc"));
		// One ASCII letter and two Korean syllables give 1 + 2 + 2 = 5; null counts as 0, and
		// 12345L as its five digits.
		assertEquals(5, TaxUtil.getStringLength("a가나"));
		assertEquals(0, TaxUtil.getStringLength((String) null));
		// an escaped ampersand counts once, and line breaks do not count
		assertEquals(3, TaxUtil.getStringLength("a&amp;b"));
		assertEquals(2, TaxUtil.getStringLength("a\r\nb"));
		assertEquals(5, TaxUtil.getStringLength(12345L));
	}

	@Test
	void strCutCutsByWidthFromAKey() {
		// "가나" fills 4 of width 5 and gets "..." from the last flag; the first flag strips the b
		// tags before cutting. From key "world" at index 6, an offset of 2 starts at index 4 and
		// takes four characters, "o wo".
		assertEquals("가나...", TaxUtil.strCut("가나다라", null, 5, 0, false, true));
		assertEquals("abc", TaxUtil.strCut("<b>abcdef</b>", null, 3, 0, true, false));
		assertEquals("world", TaxUtil.strCut("hello world!", "world", 5, 0, false, false));
		assertEquals("o wo", TaxUtil.strCut("hello world!", "world", 4, 2, false, false));
	}

	@Test
	void formatLPaddingPadsOnTheLeft() {
		assertEquals("007", TaxUtil.formatLPadding("7", "0", 3));
		// a longer value loses its first character
		assertEquals("23", TaxUtil.formatLPadding("123", "0", 2));
	}

	@Test
	void replaceXMLDataEscapesTheFiveCharacters() {
		assertEquals("a&amp;&lt;&gt;&apos;&quot;", TaxUtil.replaceXMLData("a&<>'\""));
		assertEquals("", TaxUtil.replaceXMLData(null));
	}

	@Test
	void ascii2binaryReadsHexAndRejectsABadDigit() {
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, TaxUtil.ascii2binary("0aFf10"));
		// A character that is not a hex digit raises an Error, not an Exception, and the message
		// repeats the whole input.
		Error e = assertThrows(Error.class, () -> TaxUtil.ascii2binary("0g"));
		assertEquals("BAD format :0g", e.getMessage());
	}
}
