/*
 * Gives the base naming strategy the Postgres double-quote identifier character and the matchers
 * for special characters.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.google.common.base.CharMatcher;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;

class PostgresNamingStrategy extends NamingStrategy {
	private static final char POSTGRES_IDENTIFIER_QUOTE = '"';

	private static final CharMatcher ASCII_DIGIT = CharMatcher.inRange('0', '9');
	private static final CharMatcher ASCII_UPPER_CASE_LETTER = CharMatcher.inRange('A', 'Z');
	private static final CharMatcher ASCII_LOWER_CASE_LETTER = CharMatcher.inRange('a', 'z');

	private static final CharMatcher LETTER_OR_DIGIT_MATCHER = //
			ASCII_LOWER_CASE_LETTER // Doesn't support letters outside English alphabet
					.or(ASCII_UPPER_CASE_LETTER).or(ASCII_DIGIT);
	/**
	 * Matches an uppercase letter, a digit or any non-alphanumeric character, so a name starting
	 * with "A", "1" or "_" matches and one starting with "a" does not.
	 */
	private static final CharMatcher SPECIAL_INITIAL_CHAR_MATCHER = //
			ASCII_UPPER_CASE_LETTER.or(ASCII_DIGIT).or(LETTER_OR_DIGIT_MATCHER.negate());
	/**
	 * Matches everything except lowercase letters, digits and _$#@, so any uppercase letter in a
	 * name matches.
	 */
	private static final CharMatcher SPECIAL_CHAR_MATCHER = //
			ASCII_LOWER_CASE_LETTER // Doesn't support letters outside English alphabet
					.or(ASCII_DIGIT).or(CharMatcher.anyOf("_$#@")).negate();

	public PostgresNamingStrategy() {
		super(POSTGRES_IDENTIFIER_QUOTE, SPECIAL_INITIAL_CHAR_MATCHER, SPECIAL_CHAR_MATCHER);
	}
}
