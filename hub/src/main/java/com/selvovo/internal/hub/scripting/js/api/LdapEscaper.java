package com.selvovo.internal.hub.scripting.js.api;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.escape.UnicodeEscaper;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A strategy for escaping strings for use in LDAP fields.
 */
class LdapEscaper extends UnicodeEscaper {

    /**
     * Characters that get a backslash before them. '*', '(' and ')' also appear in the search set,
     * and that set is checked first, so those three are hex escaped instead.
     */
    private static final CharMatcher ESCAPE_CHARS_MATCHER = CharMatcher.anyOf(",#+<>;\"=*()");
    private static final CharMatcher SEARCH_ESCAPE_CHARS_MATCHER = CharMatcher.anyOf("\\*()");
    
    @Override
    public String escape(@Nullable String string) {
        // Null is treated as the empty string, which gives back "".
        String value = MoreObjects.firstNonNull(string, "");
        String escapedValue = super.escape(value);
        // Whitespace is escaped after the per-character pass. Spaces are printable, so that pass
        // leaves them alone, and only leading and trailing runs get a backslash.
        return escapeLeadingAndTrailignWhitespace(escapedValue);

    }

    /**
     * Example: "  a b " becomes "\ \ a b\ ". Inner spaces stay as they are. A string made only of
     * whitespace comes back with every character backslash escaped.
     */
    private String escapeLeadingAndTrailignWhitespace(String escapedValue) {
        String value = escapedValue;
        String prefix = "";

        int offsetOfFirstNonWhitespace = 0;
        for (int x = 0; x < value.length(); x++) {
            char c = value.charAt(x);
            if (!CharMatcher.whitespace().matches(c)) {
                offsetOfFirstNonWhitespace = x;
                value = prefix + value.substring(x);
                break;
            }
            prefix += new String(simpleBackslashEscape(c));
            if (x == value.length() - 1) { // string is entirely whitespace
                return prefix;
            }
        }
        String suffix = "";

        // The loop stops at the first non-whitespace offset, so the trailing scan never goes back
        // over the escaped prefix.
        for (int x = value.length() - 1; x >= offsetOfFirstNonWhitespace; x--) {
            char c = value.charAt(x);
            if (!CharMatcher.whitespace().matches(c)) {
                value = value.substring(0, x + 1) + suffix;
                break;
            }
            suffix += new String(simpleBackslashEscape(c));
        }
        return value;
    }

    /**
     * Escapes a single code point: control characters, characters outside printable ASCII and the search special
     * characters "\*()" are hex escaped, the other special characters are backslash escaped. In the typical case where
     * no escaping is required, null is returned.
     * 
     * @param cp
     *            the codepoint
     * @return the escaped form, or null if no escaping is required
     */
    @Override
    @Nullable
    protected char[] escape(final int cp) {
        char c = (char) cp;
        // Casting to char drops the high bits of a code point above 0xFFFF, but such code points
        // are above 126 and take this branch anyway.
        if (cp < 32 || cp > 126 || SEARCH_ESCAPE_CHARS_MATCHER.matches(c)) {
            return escapeAsHex(cp);
        } else if (ESCAPE_CHARS_MATCHER.matches(c)) {
            return simpleBackslashEscape(c);
        } else {
            return null;
        }
    }

    private char[] simpleBackslashEscape(char c) {
        char[] replacement = new char[2];
        replacement[0] = '\\';
        replacement[1] = c;
        return replacement;
    }

    private char[] escapeAsHex(int cp) {
        byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
        char[] replacement = new char[3 * bytes.length];
        // Each UTF-8 byte is written. Example: '*' (42 = 0x2A) becomes "\2A", and a code point
        // above 127 becomes one "\XX" per byte of its UTF-8 form.
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            replacement[3 * i] = '\\';
            replacement[3 * i + 1] = Integer.toString((b & 0xf0) >>> 4, 16).toUpperCase(Locale.ENGLISH).charAt(0);
            replacement[3 * i + 2] = Integer.toString(b & 0xf, 16).toUpperCase(Locale.ENGLISH).charAt(0);
        }
        return replacement;
    }
}
