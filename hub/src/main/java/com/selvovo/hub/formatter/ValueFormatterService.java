package com.selvovo.hub.formatter;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Public interface to services for formatting values for human consumption.
 * 
 * 
 */
public interface ValueFormatterService {

    /**
     * Format <code>value</code> as a human readable string.
     */
    public String format(@Nullable Object value);

    /**
     * Format a value as a human readable string, guaranteeing that the string is <= <code>maxlength</code> in length.
     * If the value requires truncation, then the string will end in an <code>...</code>.
     * 
     * maxLength must be greater than <code>3</code>
     * 
     */
    public String format(@Nullable Object value, int maxLength);
}
