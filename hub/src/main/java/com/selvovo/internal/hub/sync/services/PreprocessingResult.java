/*
 * Immutable result of preprocessing: the logical artifact, the deltas that could not be applied to
 * it, and one separate ambiguous delta that was not applied. The constructor rejects nulls and
 * drops empty deltas from the list, so getUnappliedDeltas returns only deltas with changes.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.not;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;

import java.util.List;
import java.util.stream.Collectors;

public class PreprocessingResult {
    private final LogicalArtifact logicalArtifact;
    private final List<LogicalArtifactDelta> unappliedDeltas;
    private final LogicalArtifactDelta unappliedAmbiguousDelta;

    public PreprocessingResult(LogicalArtifact logicalArtifact, List<LogicalArtifactDelta> unappliedDeltas,
            LogicalArtifactDelta unappliedAmbiguousDelta) {
        this.logicalArtifact = checkNotNull(logicalArtifact);
        // A null list or a null element fails here. Empty deltas are filtered out before copying,
        // so the stored list can be shorter than the argument.
        this.unappliedDeltas = ImmutableList.copyOf(nonEmpty(unappliedDeltas));
        // Unlike the list, this delta is only null-checked and not tested for emptiness, so it may
        // hold no changes.
        this.unappliedAmbiguousDelta = checkNotNull(unappliedAmbiguousDelta);
    }

    private List<LogicalArtifactDelta> nonEmpty(List<LogicalArtifactDelta> unappliedDeltas) {
        return checkNotNull(unappliedDeltas).stream()
                .filter(not(LogicalArtifactDelta::isEmpty))
                .collect(Collectors.toList());
    }

    public LogicalArtifact getLogicalArtifact() {
        return logicalArtifact;
    }

    public List<LogicalArtifactDelta> getUnappliedDeltas() {
        return unappliedDeltas;
    }

    public LogicalArtifactDelta getUnappliedAmbiguousDelta() {
        return unappliedAmbiguousDelta;
    }
}
