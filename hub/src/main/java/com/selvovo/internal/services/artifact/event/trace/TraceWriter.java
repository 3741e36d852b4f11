/*
 * Prints one changed field as three lines to a PrintWriter: the field's log identity at one tab,
 * then its original and new values at two tabs. ValueFormatterService renders each value, with 255
 * passed as the length argument. Callers print the field, then the original value, then the new
 * value, so the block reads in that order.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.io.PrintWriter;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

class TraceWriter {
    private static final int MAX_LENGTH = 255;
    private final PrintWriter writer;
    private final ValueFormatterService formatter;

    TraceWriter(ValueFormatterService formatter, PrintWriter writer) {
        this.writer = Preconditions.checkNotNull(writer);
        this.formatter = Preconditions.checkNotNull(formatter);
    }

    public void printDeltaField(Field<?> field) {
        writer.println(MessageFormat.format("\t{0}", field.logIdentity()));
    }

    public void printDeltaOriginalValue(@Nullable Object originalValue) {
        writer.println(MessageFormat.format("\t\toriginal value: {0}", formatter.format(originalValue, MAX_LENGTH)));
    }

    public void printDeltaNewValue(@Nullable Object newValue) {
        writer.println(MessageFormat.format("\t\t     new value: {0}", formatter.format(newValue, MAX_LENGTH)));
    }
}
