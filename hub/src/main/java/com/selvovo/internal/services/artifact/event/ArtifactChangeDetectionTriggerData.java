/*
 * Holds an immutable copy of the values collected by the builder: how the trigger repeats, the
 * schedule value that matches that repeat method, and whether the trigger is disabled.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;

import java.time.Duration;
import java.util.Optional;

public class ArtifactChangeDetectionTriggerData {
    private final RepeatMethod repeatMethod;
    private final Optional<Duration> pollingInterval;
    private final Optional<String> cronExpression;
    private final boolean disabled;

    /**
     * Construction fails with NullPointerException if the builder was never given a polling
     * interval or cron expression, which is what sets repeatMethod, or never had disabled set.
     */
    public ArtifactChangeDetectionTriggerData(ArtifactChangeDetectionTriggerDataBuilder builder) {
        repeatMethod = checkNotNull(builder.getRepeatMethod(), "Must provide repeatMethod");
        pollingInterval = checkNotNull(builder.getPollingInterval());
        cronExpression = checkNotNull(builder.getCronExpression());
        // The builder's Boolean is null-checked and then unboxed, which is why an unset flag fails
        // here instead of defaulting to false.
        disabled = checkNotNull(builder.isDisabled(), "Must provide disabled");
    }

    public static ArtifactChangeDetectionTriggerDataBuilder builder() {
        return new ArtifactChangeDetectionTriggerDataBuilder();
    }

    Optional<String> getCronExpression() {
        return cronExpression;
    }

    Optional<Duration> getPollingInterval() {
        return pollingInterval;
    }

    RepeatMethod getRepeatMethod() {
        return repeatMethod;
    }

    /**
     * The strategy's cron license check depends on this, because the builder sets a cron
     * expression only for the cron repeat method.
     */
    boolean hasCronTriggerData() {
        return cronExpression.isPresent();
    }

    boolean isDisabled() {
        return disabled;
    }
}
