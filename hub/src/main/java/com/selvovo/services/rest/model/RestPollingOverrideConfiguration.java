/*
 * Describes a polling schedule override in one of two forms, a fixed interval or a cron
 * expression, each built only through its static factory. The type string records which form was
 * chosen, and exactly one of the two nullable values is set to match it, with null checks applied
 * only to that chosen value.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.hub.settings.HubSettingsConstants;

import org.eclipse.jdt.annotation.Nullable;

public class RestPollingOverrideConfiguration {

	private final String type;

	@Nullable
	private final Long pollingInterval;

	@Nullable
	private final String cronExpression;

	/**
	 * Private so that the type and the value always come in one of the two pairings that the
	 * factories build.
	 */
	private RestPollingOverrideConfiguration(String type, @Nullable Long pollingInterval,
			@Nullable String cronExpression) {
		this.type = Preconditions.checkNotNull(type);
		this.pollingInterval = pollingInterval;
		this.cronExpression = cronExpression;
	}

	public static RestPollingOverrideConfiguration createIntervalOverride(Long pollingInterval) {
		return new RestPollingOverrideConfiguration(HubSettingsConstants.RepeatMethod.TIME_INTERVAL.getId(),
				Preconditions.checkNotNull(pollingInterval), null);
	}

	public static RestPollingOverrideConfiguration createCronOverride(String cronExpression) {
		return new RestPollingOverrideConfiguration(HubSettingsConstants.RepeatMethod.ADVANCED_WITH_CRON.getId(), null,
				Preconditions.checkNotNull(cronExpression));
	}

	public String getType() {
		return type;
	}

	@Nullable
	public String getCronExpression() {
		return cronExpression;
	}

	@Nullable
	public Long getPollingInterval() {
		return pollingInterval;
	}

}
