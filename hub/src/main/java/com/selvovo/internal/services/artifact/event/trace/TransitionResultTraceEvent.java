/*
 * Trace event that prints the outcome of applying state transitions. It writes a heading, then a
 * line naming the transitions that ran or saying why none did, then the class of any exception's
 * cause, then each changed field with its original and new values. A nested Spring factory
 * supplies the TraceWriterFactory, so callers pass only the TransitionResult. The write method
 * runs these printing steps in a fixed order.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.hub.mapping.statetransition.TransitionResult;

import java.io.PrintWriter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

public class TransitionResultTraceEvent extends TraceEvent {

    private final TraceWriterFactory writerFactory;
    private final TransitionResult transitionResult;

    @Component
    public static class TransitionResultTraceEventFactory {
        private final TraceWriterFactory writerFactory;

        @Inject
        public TransitionResultTraceEventFactory(TraceWriterFactory writerFactory) {
            this.writerFactory = writerFactory;
        }

        public TransitionResultTraceEvent create(TransitionResult transitionResult) {
            return new TransitionResultTraceEvent(this.writerFactory, transitionResult);
        }
    }

    public TransitionResultTraceEvent(TraceWriterFactory writerFactory, TransitionResult transitionResult) {
        this.writerFactory = writerFactory;
        this.transitionResult = transitionResult;
    }

    @Override
    void write(PrintWriter writer) {
        writer.println("Result of transitions:");
        logHeader(writer);
        logException(writer);
        logArtifactChanges(writer);
    }

    private void logHeader(PrintWriter writer) {
        // An empty list of performed transitions splits into a plain no-op and a case where
        // something was attempted but nothing succeeded, as decided by didNothing.
        if (noTransitionsPerformed()) {
            if (transitionResult.didNothing()) {
                writer.println("\tNo-op");
            } else {
                writer.println("\tNo transitions succesfully performed");
            }
        } else {
            writer.println("\tTransitions: " + transitionResult.describeTransitionsPerformed());
        }
    }

    private boolean noTransitionsPerformed() {
        return transitionResult.getTransitionsPerformed().isEmpty();
    }

    private void logException(PrintWriter writer) {
        // Logs the class of the cause, not of the wrapper; if the cause is null, map yields empty
        // and nothing is printed.
        transitionResult.encounteredException().map(Throwable::getCause)
                .ifPresent(
                        exception -> writer.println("\tException encountered of type: " + exception.getClass().getName()));
    }

    private void logArtifactChanges(PrintWriter writer) {
        // The emptiness check uses the result's changed fields, while the printed list comes from
        // the delta's own changed fields.
        if (transitionResult.getChangedFields().isEmpty()) {
            writer.println("\tNo artifact changes");
        } else {
            printArtifactChanges(writer, transitionResult.getArtifactDelta());
        }
    }

    private void printArtifactChanges(PrintWriter traceWriter, ArtifactDelta delta) {
        Artifact artifactWithChanges = delta.toArtifact();
        traceWriter.println("Transitions performed for artifact " + describeArtifactIdentifier(artifactWithChanges
                .toArtifact()));
        // One TraceWriter serves all fields; original values come from the delta and new values
        // from the artifact built from it.
        TraceWriter writer = writerFactory.create(traceWriter);
        delta.getChangedFields().forEach(field -> {
            writer.printDeltaField(field);
            writer.printDeltaOriginalValue(delta.getChangedFieldOriginalValue(field));
            writer.printDeltaNewValue(artifactWithChanges.getAttribute(field));
        });
    }
}
