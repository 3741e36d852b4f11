/*
 * Sets up SQL Server identifier naming: double-quote quoting, plus matchers flagging characters a
 * plain identifier may not hold.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.google.common.base.CharMatcher;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;

public class SqlServerNamingStrategy extends NamingStrategy {

    private static final char SQL_SERVER_IDENTIFIER_QUOTE = '"';

    private static final CharMatcher ASCII_CHARACTER = CharMatcher.inRange('a', 'z').or(
            CharMatcher.inRange('A', 'Z'));

    private static final CharMatcher ASCII_DIGIT = CharMatcher.inRange('0', '9');

    /**
     * Matches any first character other than an ASCII letter or underscore, e.g. '1' or '$'.
     */
    private static final CharMatcher SPECIAL_INITIAL_CHAR_MATCHER = ASCII_CHARACTER.or(
            CharMatcher.anyOf("_"))
            .negate();

    /**
     * Later characters may also be digits or $, # and @, so in "a-b" only '-' matches.
     */
    private static final CharMatcher SPECIAL_CHAR_MATCHER = ASCII_CHARACTER.or(
            ASCII_DIGIT).or(CharMatcher.anyOf("_$#@")).negate();

    public SqlServerNamingStrategy() {
        super(SQL_SERVER_IDENTIFIER_QUOTE, SPECIAL_INITIAL_CHAR_MATCHER, SPECIAL_CHAR_MATCHER);
    }

}
