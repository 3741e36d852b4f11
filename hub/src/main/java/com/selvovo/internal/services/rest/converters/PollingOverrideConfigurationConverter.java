/*
 * Maps a polling override between the REST model and PollingConfiguration, using the repeat method
 * to pick either a fixed interval or a cron expression. An unsupported repeat method throws
 * IllegalStateException in both directions. Inbound values are checked before they are accepted.
 * The interval must be at least the minimum, and the cron expression goes through
 * CronExpressionService, whose returned string is what gets stored.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.scheduler.cron.CronExpressionService;
import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;
import com.selvovo.hub.settings.changedetection.PollingConfiguration;
import com.selvovo.services.rest.model.RestPollingOverrideConfiguration;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PollingOverrideConfigurationConverter {

    private final CronExpressionService cronService;
    /**
     * Lowest interval that checkPollingInterval accepts, one second expressed in milliseconds.
     */
    private static final long MINIMUM_POLLING_INTERVAL_MILLISECONDS = 1000;

    @Inject
    PollingOverrideConfigurationConverter(CronExpressionService cronService) {
        this.cronService = cronService;
    }

    RestPollingOverrideConfiguration toRest(PollingConfiguration service) {
        if (RepeatMethod.TIME_INTERVAL.equals(service.getType())) {
            // Optional.get throws NoSuchElementException if a TIME_INTERVAL configuration has no
            // interval, and the cron branch below behaves the same way.
            return RestPollingOverrideConfiguration.createIntervalOverride(service.getPollingInterval().get());
        } else if (RepeatMethod.ADVANCED_WITH_CRON.equals(service.getType())) {
            return RestPollingOverrideConfiguration.createCronOverride(service.getCronExpression().get());
        } else {
            throw new IllegalStateException(MessageFormat.format("Repeat method must be one of: {0}, but instead got: {1}",
                    RepeatMethod.values(),
                    service.getType()));
        }
    }

    PollingConfiguration toService(RestPollingOverrideConfiguration rest) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a RepeatMethod and
        // NullPointerException for a null type.
        RepeatMethod repeatMethod = RepeatMethod.valueOf(rest.getType());

        if (RepeatMethod.TIME_INTERVAL.equals(repeatMethod)) {
            // The interval must be non-null and pass checkPollingInterval before a configuration
            // is created.
            return PollingConfiguration.createInterval(checkPollingInterval(Preconditions.checkNotNull(rest.getPollingInterval())));
        } else if (RepeatMethod.ADVANCED_WITH_CRON.equals(repeatMethod)) {
            // The configuration stores the expression returned by the cron service, not the raw
            // REST string.
            String checkedCronExpression = cronService.checkCronExpression(Preconditions.checkNotNull(rest.getCronExpression()));
            return PollingConfiguration.createCron(checkedCronExpression);
        } else {
            throw new IllegalStateException(MessageFormat.format("Repeat method must be one of: {0}, but instead got: {1}",
                    RepeatMethod.values(),
                    repeatMethod));
        }
    }

    private Long checkPollingInterval(Long pollingInterval) {
        // An interval of 500 is below 1000 and raises a validation exception. An interval of
        // exactly 1000 passes through unchanged.
        if (pollingInterval.compareTo(MINIMUM_POLLING_INTERVAL_MILLISECONDS) < 0) {
            throw ValidationStatus.builder()
                    .add("Interval must be equal to or greater than {1} milliseconds.", pollingInterval,
                            MINIMUM_POLLING_INTERVAL_MILLISECONDS)
                    .toException();
        }
        return pollingInterval;
    }
}
