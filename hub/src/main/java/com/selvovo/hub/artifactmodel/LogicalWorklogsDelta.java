/*
 * Compares the worklog lists of a new and an original artifact and expresses the change as a list
 * of worklogs. Each removed entry becomes a copy with its duration negated, followed by the added
 * entries, so summing all durations gives the net change in logged time.
 */
package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ListDelta;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Worklog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogicalWorklogsDelta extends ListDelta<Worklog> {
    LogicalWorklogsDelta(LogicalArtifact newArtifact, LogicalArtifact originalArtifact) {
        super(getWorklogs(newArtifact), getWorklogs(originalArtifact));
    }

    public List<Worklog> getDeltaAsWorklogs() {
        ImmutableList.Builder<Worklog> deltaLogs = ImmutableList.builder();

        getRemovedValues().stream().filter(Predicates.notNull()).map(toRemove -> {
            Duration originalDuration = toRemove.getAttributeChecked(WorklogFields.DURATION);
            // Example: a removed worklog of 30 minutes (1,800,000 ms) yields a copy of -1,800,000
            // ms; only the duration attribute is reset on the copy.
            final Duration negativeDuration = Duration.create(originalDuration.getAsMilliseconds() * -1L, TimeUnit.MILLISECONDS);
            return toRemove.copy().setAttribute(WorklogFields.DURATION, negativeDuration).create();
        }).forEach(deltaLogs::add);
        deltaLogs.addAll(getNewValues());

        return deltaLogs.build();
    }

    private static List<Worklog> getWorklogs(LogicalArtifact artifact) {
        // Throws IllegalStateException when the artifact's schema has no WORKLOGS field, before
        // any value is read.
        Preconditions.checkState(artifact.getSchema().getField(StandardFields.WORKLOGS) != null, "Artifact must contain a '%s' field to get the worklogs delta",
                StandardFields.WORKLOGS);
        return artifact.getAttributeChecked(StandardFields.WORKLOGS);
    }
}
