/*
 * Trace event holding a message formatted once at construction with String.format and printed as
 * one tab-indented line.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.google.common.base.Preconditions;

import java.io.PrintWriter;

class StringBasedTraceEvent extends TraceEvent {
    private final String string;

    public StringBasedTraceEvent(String messageFormat, Object[] formatArguments) {
        // Formatting happens here, so a missing format argument throws at construction rather than
        // at write time.
        Preconditions.checkArgument(!messageFormat.contains("{0}"), "Must use String.format formatting to preserve long numbers");
        this.string = String.format(messageFormat, formatArguments);
    }

    @Override
    void write(PrintWriter writer) {
        writer.println("\t" + this.string);
    }
}
