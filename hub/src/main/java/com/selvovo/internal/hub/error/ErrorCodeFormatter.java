/*
 * Builds and parses text error codes: a fixed prefix and dash, a zero-padded number and a
 * one-letter severity suffix.
 */
package com.selvovo.internal.hub.error;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.artifacts.Status.Severity;

import java.text.MessageFormat;

/**
 * Formatter/parser of error codes containing a product namespace ("CCRRTT").
 */
public class ErrorCodeFormatter {

    private static final String CODE_PREFIX = "CCRRTT";
    private static final String HUB_PRODUCT_NAMESPACE = CODE_PREFIX + "-";

    public static String format(Severity severity, long code) {
        checkArgument(code > 0, "code must be > 0");
        // The ##0000 pattern pads to at least four digits with no grouping, so code 6 with ERROR
        // gives CCRRTT-0006E and 12345 gives CCRRTT-12345E.
        return MessageFormat.format("{0}{1,number,##0000}{2}", HUB_PRODUCT_NAMESPACE, code, toSuffix(severity));
    }

    public static long parseCode(String formattedCode) {
        checkState(formattedCode.startsWith(HUB_PRODUCT_NAMESPACE));
        String longAndSuffix = formattedCode.substring(HUB_PRODUCT_NAMESPACE.length());
        // Drops the single trailing severity letter, so CCRRTT-0006E yields 0006 and parses to 6.
        String longText = longAndSuffix.substring(0, longAndSuffix.length() - 1);
        return Long.valueOf(longText);
    }

    private static Object toSuffix(Severity severity) {
        checkNotNull(severity, "Must provide a severity");
        switch (severity) {
        case OK:
            return "I";
        case WARNING:
            return "W";
        case ERROR:
            return "E";
        default:
            // Any severity other than OK, WARNING or ERROR has no suffix and is rejected.
            throw new IllegalArgumentException(severity.name());
        }
    }

    private ErrorCodeFormatter() {
    }
}
