package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.google.common.base.CharMatcher;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;

/**
 * Derby naming strategy
 * <p/>
 * Unquoted Derby identifiers are limited to the characters [A-Z], [0-9] and underscore; any other character is treated
 * as special.
 */
public class DerbyNamingStrategy extends NamingStrategy {
	private static final char DERBY_IDENTIFIER_QUOTE = '\"';
	private static final CharMatcher ASCII_UPPER_CHARACTER = CharMatcher.inRange('A', 'Z');
	private static final CharMatcher ASCII_DIGIT = CharMatcher.inRange('0', '9');

	/**
	 * Matches every character outside A-Z, 0-9 and underscore, so a lowercase letter also counts
	 * as special and the identifier gets quoted.
	 */
	private static final CharMatcher SPECIAL_CHAR_MATCHER = ASCII_UPPER_CHARACTER //
			.or(ASCII_DIGIT)//
			.or(CharMatcher.is('_')) //
			.negate();

	public DerbyNamingStrategy() {
		// The same matcher is passed for both matcher arguments.
		super(DERBY_IDENTIFIER_QUOTE, SPECIAL_CHAR_MATCHER, SPECIAL_CHAR_MATCHER);
	}

}
