/*
 * Naming strategy for MySQL identifiers: it quotes with backticks and treats any character other
 * than A–Z, 0–9, underscore and dollar as special.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.google.common.base.CharMatcher;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;

class MySqlNamingStrategy extends NamingStrategy {
	private static final char MYSQL_IDENTIFIER_QUOTE = '`';
	private static final CharMatcher ASCII_UPPER_CHARACTER = CharMatcher.inRange('A', 'Z');
	private static final CharMatcher ASCII_DIGIT = CharMatcher.inRange('0', '9');

	/**
	 * Lowercase letters are outside the allowed set, so they also count as special.
	 */
	private static final CharMatcher SPECIAL_CHAR_MATCHER = ASCII_UPPER_CHARACTER //
			.or(ASCII_DIGIT)//
			.or(CharMatcher.anyOf("_$")) //
			.negate();

	public MySqlNamingStrategy() {
		super(MYSQL_IDENTIFIER_QUOTE, SPECIAL_CHAR_MATCHER, SPECIAL_CHAR_MATCHER);
	}

}
