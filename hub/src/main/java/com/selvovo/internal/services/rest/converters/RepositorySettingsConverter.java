/*
 * Maps repository settings between the domain object and its REST form. Outbound, each value is
 * copied across, with rate-limit intervals turned into per-minute event rates. Inbound, the REST
 * values are applied to a caller-supplied builder; some absent values leave the builder's value
 * alone, while others are passed on as null. A separate toModel applies only the cloud host rate
 * limit. Both directions use 60,000,000,000 nanoseconds per minute with integer division.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.repository.RepositoryRateLimitingStyle;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettingsRateLimit;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.services.rest.model.RestRepositoryDisabledState;
import com.selvovo.services.rest.model.RestRepositoryRateLimitOverride;
import com.selvovo.services.rest.model.RestRepositorySettings;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositorySettingsConverter {

    private final ChangeDetectionSettingsConverter changeDetectionSettingsConverter;

    @Inject
    RepositorySettingsConverter(ChangeDetectionSettingsConverter changeDetectionSettingsConverter) {
        this.changeDetectionSettingsConverter = changeDetectionSettingsConverter;
    }

    /**
     * An absent maximum concurrency becomes null, and the change detection override is included
     * only when present, tagged at repository level.
     */
    public RestRepositorySettings toRest(RepositorySettings settings) {
        RestRepositorySettings restSettings = new RestRepositorySettings();
        restSettings.setSearchBasedCollectionsEnabled(settings.isSearchBasedCollectionsEnabled());
        restSettings.setMaximumConcurrency(settings.getMaximumConcurrency().orElse(null));
        // Styles map by enum constant name, so valueOf throws IllegalArgumentException if a domain
        // constant has no REST constant of the same name.
        restSettings.setUserRateLimitingStyle(RestRepositorySettings.RestRepositoryRateLimitingStyle
                        .valueOf(settings.getUserRateLimit().getRateLimitingStyle().name()));
        // Example: a one second interval gives 60,000,000,000 / 1,000,000,000 = 60 events per
        // minute.
        restSettings.setUserPerMinuteEventRate(
                        convertIntervalToPerMinuteRate(settings.getUserRateLimit().getRateLimitingInterval()));
        restSettings.setCloudHostRateLimitingStyle(RestRepositorySettings.RestRepositoryRateLimitingStyle
                        .valueOf(settings.getCloudHostRateLimit().getRateLimitingStyle().name()));
        restSettings.setCloudHostPerMinuteEventRate(
                        convertIntervalToPerMinuteRate(settings.getCloudHostRateLimit().getRateLimitingInterval()));
        restSettings.setRepositoryDisabledState(RestRepositoryDisabledState.from(settings.getConnectionDisabledDate()));
        if (settings.getChangeDetectionOverride().isPresent()) {
            restSettings.setChangeDetectionOverride(changeDetectionSettingsConverter.toRest(
                            settings.getChangeDetectionOverride().get(),
                            EffectiveChangeDetectionSettings.SettingLevel.REPOSITORY));
        }
        return restSettings;
    }

    public RepositorySettings toModel(RepositorySettings.RepositorySettingsBuilder builder,
                    RestRepositorySettings restSettings) {
        // A null flag leaves the builder's existing value in place.
        Boolean searchBasedCollectionsEnabled = restSettings.getSearchBasedCollectionsEnabled();
        if (searchBasedCollectionsEnabled != null) { // only update if non-null
            builder.searchBasedCollectionsEnabled(searchBasedCollectionsEnabled);
        }
        // Passed through even when null, unlike the flag above.
        builder.maximumConcurrency(restSettings.getMaximumConcurrency());

        // The user rate limit is replaced only when there is both a style and a positive rate;
        // otherwise the builder's limit stays. The positive check also keeps the division in
        // convertPerMinuteRateToInterval away from zero.
        if (restSettings.getUserRateLimitingStyle() != null && restSettings.getUserPerMinuteEventRate() > 0) {
            builder.userRateLimit(
                            new RepositorySettingsRateLimit(
                                            RepositoryRateLimitingStyle.valueOf(
                                                            restSettings.getUserRateLimitingStyle().name()),
                                            Duration.ofNanos(convertPerMinuteRateToInterval(
                                                                            restSettings.getUserPerMinuteEventRate()))));
        }
        if (restSettings.getRepositoryDisabledState() == null) {
            // clear the state
            builder.connectionDisabledDate(null);
        } else {
            Instant date = restSettings.getRepositoryDisabledState().getDate();
            // when the date is missing, set disabled time to now if disabled,
            // and clear the date if it transitions to enabled
            Instant connectionDisabledDate = restSettings.getRepositoryDisabledState().isDisabled()
                            ? Optional.ofNullable(date).orElse(Instant.now()) : null;
            builder.connectionDisabledDate(connectionDisabledDate);
        }
        // A null override in the request is passed to the builder as null rather than skipped.
        builder.changeDetectionOverride(
                        Optional.ofNullable(restSettings.getChangeDetectionOverride())
                                        .map(changeDetectionSettingsConverter::toModel)
                                        .orElse(null));

        return builder.create();
    }

    /**
     * Applies only the cloud host rate limit, under the same style and positive-rate rule as the
     * user limit; all other settings stay as the builder holds them.
     */
    public RepositorySettings toModel(RepositorySettings.RepositorySettingsBuilder builder,
                    RestRepositoryRateLimitOverride rateLimitOverride) {

        if (rateLimitOverride.getCloudHostRateLimitingStyle() != null
                        && rateLimitOverride.getCloudHostPerMinuteEventRate() > 0) {
            builder.cloudHostRateLimit(new RepositorySettingsRateLimit(
                            RepositoryRateLimitingStyle
                                            .valueOf(rateLimitOverride.getCloudHostRateLimitingStyle().name()),
                            Duration.ofNanos(convertPerMinuteRateToInterval(
                                            rateLimitOverride.getCloudHostPerMinuteEventRate()))));
        }
        return builder.create();
    }

    /**
     * Example: 120 events per minute gives 60,000,000,000 / 120 = 500,000,000 ns, half a second.
     * The long division truncates, so 7 per minute gives 8,571,428,571 ns.
     */
    private long convertPerMinuteRateToInterval(int perMinuteEventRate) {
        return TimeUnit.NANOSECONDS.convert(1, TimeUnit.MINUTES) / perMinuteEventRate;
    }

    /**
     * The inverse truncates too: 8,571,428,571 ns gives back 7, but a 7 second interval gives 8
     * rather than 8.57. A zero-length interval makes the division throw ArithmeticException, and
     * intervals under 28 ns give quotients above Integer.MAX_VALUE, which the int cast wraps.
     */
    private int convertIntervalToPerMinuteRate(Duration rateLimitingInterval) {
        return (int)(TimeUnit.NANOSECONDS.convert(1, TimeUnit.MINUTES) / rateLimitingInterval.toNanos());
    }
}
