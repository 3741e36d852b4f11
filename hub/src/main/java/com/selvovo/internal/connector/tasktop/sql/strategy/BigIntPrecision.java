package com.selvovo.internal.connector.tasktop.sql.strategy;

import java.text.MessageFormat;

/**
 * Utility class for accessing the precision of big ints (an integer column of as wide as 8 bytes).
 *
 */
public class BigIntPrecision {
	private BigIntPrecision() {
		super();
	}
	
	/**
	 * @return the precision in decimal digits of numbers that can be represented as java longs.
	 */
	public static int precisionOfLong() {
		// Long.MAX_VALUE has 19 digits, so this returns 19.
		return charactersRequiredToRepresentAsString(Long.MAX_VALUE);
	}

	/**
	 * @return the precision in decimal digits of numbers that can be represented as java ints.
	 */
	public static int precisionOfInteger() {
		// Integer.MAX_VALUE has 10 digits, so this returns 10.
		return charactersRequiredToRepresentAsString(Integer.MAX_VALUE);
	}

	/**
	 * @return the precision in decimal digits of the number-- the number of digits required to represent the actual, provided number 
	 */
	public static int precisionOf(long actual) {
		// Counts the minus sign for negative values, e.g. -123 gives 4.
		return charactersRequiredToRepresentAsString(actual);
	}

	private static int charactersRequiredToRepresentAsString(long actual) {
		// The "#" pattern drops grouping separators, so only digits and any sign are counted.
		return MessageFormat.format("{0,number,#}", actual).length();
	}

}
