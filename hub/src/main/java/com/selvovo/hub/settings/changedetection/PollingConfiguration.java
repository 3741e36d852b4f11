/*
 * Holds one polling schedule, either a fixed interval or a cron expression, tagged with the
 * RepeatMethod that says which. The two static factories are the only way to build one, and each
 * sets exactly one of the two values and leaves the other null. Callers therefore read getType
 * first and then use the matching Optional getter.
 */
package com.selvovo.hub.settings.changedetection;

import com.google.common.base.Preconditions;
import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class PollingConfiguration {

	/**
	 * Private so that the type and the value that is set always agree; only the two factories
	 * below call it.
	 */
	private PollingConfiguration(RepeatMethod type, @Nullable Long pollingInterval, @Nullable String cronExpression) {
		this.type = Preconditions.checkNotNull(type);
		this.pollingInterval = pollingInterval;
		this.cronExpression = cronExpression;
	}
	
	public static PollingConfiguration createInterval(Long pollingInterval) {
		return new PollingConfiguration(RepeatMethod.TIME_INTERVAL, Preconditions.checkNotNull(pollingInterval), null);
	}

	public static PollingConfiguration createCron(String cronExpression) {
		return new PollingConfiguration(RepeatMethod.ADVANCED_WITH_CRON, null, Preconditions.checkNotNull(cronExpression));
	}

	private final RepeatMethod type;

	private final @Nullable Long pollingInterval;

	private final @Nullable String cronExpression;

	public RepeatMethod getType() {
		return type;
	}

	public Optional<Long> getPollingInterval() {
		return Optional.ofNullable(pollingInterval);
	}

	public Optional<String> getCronExpression() {
		return Optional.ofNullable(cronExpression);
	}
}
