package com.selvovo.connector.hp.ppm.convert;

import java.util.regex.Pattern;

/**
 * Formatting helpers for request field values, which the server returns as display text such as
 * "1,234.50" or "$ 12".
 */
final class HpPpmRequestFieldFormatter {

	/**
	 * Removes everything but digits, '.' and '-', so "$ 12" gives "12". Text with none of them
	 * gives an empty string.
	 */
	private static final Pattern NON_NUMERIC = Pattern.compile("[^0-9.\\-]");

	private HpPpmRequestFieldFormatter() {
	}

	/**
	 * Keeps only digits, the decimal point and the minus sign, so "1,234.50" gives "1234.50".
	 */
	static String removeNonNumericChars(String value) {
		return NON_NUMERIC.matcher(value).replaceAll("");
	}
}
