/*
 * Immutable value that says how a change-detection search runs: its scan type, its observe-event
 * generation strategy, whether early dropout is allowed, and whether artifacts are tracked.
 * Equality and hashing use only the first three. Two strategies that differ only in artifact
 * tracking therefore compare equal and share a hash.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.settings.changedetection.FullScanBehaviour.ObserveEventGenerationStrategy;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

class ChangeDetectionSearchStrategy {
    private final ScanType scanType;
    private final ObserveEventGenerationStrategy observeEventGenerationStrategy;
    private final boolean earlyDropout;
    private final boolean shouldTrackArtifacts;

    ChangeDetectionSearchStrategy(ScanType scanType, ObserveEventGenerationStrategy observeEventGenerationStrategy,
                                  boolean earlyDropout, boolean shouldTrackArtifacts) {
        this.scanType = scanType;
        this.observeEventGenerationStrategy = observeEventGenerationStrategy;
        this.earlyDropout = earlyDropout;
        this.shouldTrackArtifacts = shouldTrackArtifacts;
    }

    ScanType getScanType() {
        return scanType;
    }

    ObserveEventGenerationStrategy getObserveEventGenerationStrategy() {
        return observeEventGenerationStrategy;
    }

    boolean isEarlyDropout() {
        return earlyDropout;
    }

    boolean shouldTrackArtifacts() {
        return shouldTrackArtifacts;
    }

    /**
     * A null argument fails the instanceof test, so no separate null check is needed.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof ChangeDetectionSearchStrategy)) {
            return false;
        }

        final ChangeDetectionSearchStrategy other = (ChangeDetectionSearchStrategy) obj;
        // The shouldTrackArtifacts flag is left out on purpose, matching hashCode below.
        return scanType.equals(other.scanType) && observeEventGenerationStrategy
                .equals(other.observeEventGenerationStrategy) && earlyDropout == other.earlyDropout;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal strategies always get equal
        // hash codes.
        return Objects.hash(scanType, observeEventGenerationStrategy, earlyDropout);
    }

}
