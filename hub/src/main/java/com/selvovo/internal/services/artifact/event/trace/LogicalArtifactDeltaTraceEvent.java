/*
 * Trace entry listing the value changes of a logical artifact within a model. It prints a headline
 * with the model's label from the LabelProvider. Then, for each changed field, it prints the field
 * label on a tab-indented line, followed by the original and current values through one
 * TraceWriter. The nested Spring factory holds the writer factory and label provider, so callers
 * supply only the delta.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.configuration.LabelProvider;

import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

public class LogicalArtifactDeltaTraceEvent extends TraceEvent {
    private final TraceWriterFactory writerFactory;
    private final LabelProvider labelProvider;
    private final LogicalArtifactDelta delta;

    /**
     * Injected into the service as a component, and creates a new event for each logical delta
     * passed in.
     */
    @Component
    public static class LogicalArtifactDeltaTraceEventFactory {
        private final TraceWriterFactory writerFactory;
        private final LabelProvider labelProvider;

        @Inject
        public LogicalArtifactDeltaTraceEventFactory(TraceWriterFactory writerFactory,
                LabelProvider labelProvider) {
            this.writerFactory = writerFactory;
            this.labelProvider = labelProvider;
        }

        public LogicalArtifactDeltaTraceEvent create(LogicalArtifactDelta delta) {
            return new LogicalArtifactDeltaTraceEvent(writerFactory, labelProvider, delta);
        }

    }

    public LogicalArtifactDeltaTraceEvent(TraceWriterFactory writerFactory, LabelProvider labelProvider,
            LogicalArtifactDelta delta) {
        this.writerFactory = writerFactory;
        this.labelProvider = labelProvider;
        this.delta = delta;
    }

    @Override
    void write(PrintWriter writer) {
        writer.println(MessageFormat.format("Changes found for values in model \"{0}\"",
                labelProvider.getLabel(delta.getArtifact().getArtifactModel())));
        printArtifactChanges(writer);
    }

    private void printArtifactChanges(PrintWriter writer) {
        LogicalArtifact modelWithChanges = delta.getArtifact();
        // One TraceWriter serves all fields of this entry, unlike ArtifactDeltaWriter, which
        // creates one per field.
        TraceWriter traceWriter = writerFactory.create(writer);
        delta.getChangedFields().forEach(field -> {
            writer.println(MessageFormat.format("\t{0}", field.getLabel()));
            // The original value comes from the delta itself, while the new value is read from the
            // delta's artifact.
            traceWriter.printDeltaOriginalValue(delta.getChangedFieldOriginalValue(field));
            traceWriter.printDeltaNewValue(modelWithChanges.getAttribute(field));
        });
    }

}
