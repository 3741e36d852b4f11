package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.google.common.base.CharMatcher;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;

class OracleNamingStrategy extends NamingStrategy {
    private final static char ORACLE_IDENTIFIER_QUOTE = '"';

    /**
     * We allow only A-Z (not a-z), 0-9 (although not in the first position) and '_'.
     */
    private static final CharMatcher ASCII_UPPER_CHARACTER = CharMatcher.inRange('A', 'Z');
    private static final CharMatcher ASCII_DIGIT = CharMatcher.inRange('0', '9');
    /**
     * Any character other than A-Z, 0-9 or '_' marks a name as special; a lower-case letter
     * therefore counts as special.
     */
    private static final CharMatcher SPECIAL_CHAR_MATCHER = ASCII_UPPER_CHARACTER.or(ASCII_DIGIT).or(CharMatcher.is('_'))
            .negate();
    /**
     * Prevent initial underscore and initial digit.
     */
    private static final CharMatcher SPECIAL_INITIAL_CHAR_MATCHER = ASCII_UPPER_CHARACTER.negate();

    public OracleNamingStrategy() {
        super(ORACLE_IDENTIFIER_QUOTE, SPECIAL_INITIAL_CHAR_MATCHER, SPECIAL_CHAR_MATCHER);
    }

}
