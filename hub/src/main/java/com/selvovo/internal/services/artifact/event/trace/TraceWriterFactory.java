/*
 * Spring component that pairs the injected ValueFormatterService with a given PrintWriter,
 * returning a new TraceWriter on each call so writers share the formatter but not their output.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.selvovo.hub.formatter.ValueFormatterService;

import java.io.PrintWriter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TraceWriterFactory {
    private final ValueFormatterService formatter;

    @Inject
    public TraceWriterFactory(ValueFormatterService formatter) {
        this.formatter = formatter;
    }

    public TraceWriter create(PrintWriter printWriter) {
        return new TraceWriter(this.formatter, printWriter);
    }
}
