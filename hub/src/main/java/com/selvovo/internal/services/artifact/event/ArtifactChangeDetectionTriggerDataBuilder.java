/*
 * Collects trigger settings in a mutable builder before create copies them into immutable trigger
 * data. The polling interval and the cron expression exclude each other: whichever of the two is
 * called last sets the repeat method and clears the other value. The disabled flag must also be
 * set before create, or creation fails.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;

import java.time.Duration;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactChangeDetectionTriggerDataBuilder {

    /**
     * This stays null until pollingInterval or cronExpression is called.
     */
    @Nullable
    private RepeatMethod repeatMethod;
    private Optional<Duration> pollingInterval = Optional.empty();
    private Optional<String> cronExpression = Optional.empty();
    /**
     * The flag is boxed so that a flag that was never set can be told apart from false.
     */
    @Nullable
    private Boolean disabled;

    /**
     * The builder is not reset, so calling create again yields another object built from the same
     * current values.
     */
    public ArtifactChangeDetectionTriggerData create() {
        return new ArtifactChangeDetectionTriggerData(this);
    }

    public ArtifactChangeDetectionTriggerDataBuilder disabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public ArtifactChangeDetectionTriggerDataBuilder pollingInterval(Duration pollingInterval) {
        // The repeat method, the interval and the cron value are all set together, so the built
        // data always holds the one schedule value that matches its repeat method.
        this.repeatMethod = RepeatMethod.TIME_INTERVAL;
        this.pollingInterval = Optional.of(pollingInterval);
        this.cronExpression = Optional.empty();
        return this;
    }

    /**
     * Optional.of throws NullPointerException when given a null expression.
     */
    public ArtifactChangeDetectionTriggerDataBuilder cronExpression(String cronExpression) {
        this.repeatMethod = RepeatMethod.ADVANCED_WITH_CRON;
        this.cronExpression = Optional.of(cronExpression);
        this.pollingInterval = Optional.empty();
        return this;
    }

    @Nullable
    public RepeatMethod getRepeatMethod() {
        return repeatMethod;
    }

    public Optional<Duration> getPollingInterval() {
        return pollingInterval;
    }

    public Optional<String> getCronExpression() {
        return cronExpression;
    }

    @Nullable
    public Boolean isDisabled() {
        return disabled;
    }

}
