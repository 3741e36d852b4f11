/*
 * Converts raw request-parameter strings into ActivityFilter objects for the activity and
 * error-filter endpoints. Its three public factories share private helpers that map state strings,
 * text filter types and time windows onto Optionals, where an empty Optional means no restriction.
 * A null or empty string counts as absent throughout. Malformed input, such as an unknown activity
 * state, a date range combined with a maxAge, a non-integer maxAge, or an unparseable or reversed
 * date range, is reported as a ValidationException, either through WebServicePreconditions or
 * through createValidationException.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.model.TimeFrame;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Converts String parameters to the Java model classes for activity filter and error filters in request parameters.
 */
@Component
public class ActivityFilterParameterConverter {

	/**
	 * The literal query-parameter values that the converter maps onto ActivityFilter event states
	 * and integration-enabled flags.
	 */
	public static final String FILTER_STATE_WITH_FAILURE = "errors";
	public static final String FILTER_STATE_IGNORED_WITH_FAILURE = "error-filters";
	public static final String FILTER_STATE_PROCESSING = "processing";
	public static final String FILTER_STATE_PENDING = "pending";
	public static final String FILTER_STATE_ARCHIVED = "archived";
	public static final String FILTER_INTEGRATION_STATE_ENABLED = "enabled";
	public static final String FILTER_INTEGRATION_STATE_DISABLED = "disabled";
	/**
	 * Lists the accepted activity states for the validation message that toEventState produces on
	 * an unknown state.
	 */
	private final List<String> FILTER_STATE_VALUES = ImmutableList.of(FILTER_STATE_WITH_FAILURE, FILTER_STATE_PROCESSING,
			FILTER_STATE_PENDING, FILTER_STATE_ARCHIVED);

    /**
     * The historical filter has no event state and no integration-enabled restriction, only
     * scenario, text, text type and creation window.
     */
    public ActivityFilter createHistoricalActivityFilter(final String filterIntegrationScenarioId, 
											                    final String text,
											                    final String textFilterType,
											                    final String filterStartDate,
											                    final String filterEndDate,
											                    final String filterMaxAge) {

        return ActivityFilter.builder() 
            .integrationScenarioId(toOptional(filterIntegrationScenarioId))
            .text(toOptional(text)) 
            .textFilterType(toTextFilterType(textFilterType))
            .createdTimeFrame(toTimeFrame(filterStartDate, filterEndDate, filterMaxAge))
            .create();
    }

    public ActivityFilter createCurrentActivityFilter(final String eventState, final String filterIntegrationScenarioId,
            final String text, final String textFilterType, final String filterIntegrationState,
            final String filterStartDate, final String filterEndDate, final String filterMaxAge) {
        return ActivityFilter.builder().eventState(toEventState(eventState))
                .integrationScenarioId(toOptional(filterIntegrationScenarioId)) 
                .text(toOptional(text)) 
                .textFilterType(toTextFilterType(textFilterType))
				.integrationEnabled(toIntegrationEnabledState(filterIntegrationState))
                .createdTimeFrame(toTimeFrame(filterStartDate, filterEndDate, filterMaxAge))
                .create();
    }

	/**
	 * The ignored-error filter has no text filter type and no creation window, so only the state,
	 * scenario, text and integration state apply.
	 */
	public ActivityFilter createIgnoredWithFailureFilter(final String eventState, final String filterIntegrationScenarioId,
			final String text, final String filterIntegrationState) {

		return ActivityFilter.builder().eventState(toEventState(eventState))
				.integrationScenarioId(toOptional(filterIntegrationScenarioId))
				.text(toOptional(text))
				.integrationEnabled(toIntegrationEnabledState(filterIntegrationState))
				.create();
	}

	/**
	 * Maps each known state string to its EventState; for example, archived maps to HISTORIC. Any
	 * other value reaches validate, which is passed true only for a null or empty string, so a
	 * blank state gives no restriction and an unknown one is rejected.
	 */
	private Optional<ActivityFilter.EventState> toEventState(final String eventStateString) {
		if (FILTER_STATE_WITH_FAILURE.equals(eventStateString)) {
			return Optional.of(ActivityFilter.EventState.WITH_FAILURE);
		} else if (FILTER_STATE_PROCESSING.equals(eventStateString)) {
			return Optional.of(ActivityFilter.EventState.PROCESSING);
		} else if (FILTER_STATE_PENDING.equals(eventStateString)) {
			return Optional.of(ActivityFilter.EventState.PENDING);
		} else if (FILTER_STATE_ARCHIVED.equals(eventStateString)) {
			return Optional.of(ActivityFilter.EventState.HISTORIC);
		} else if (FILTER_STATE_IGNORED_WITH_FAILURE.equals(eventStateString)) {
			return Optional.of(ActivityFilter.EventState.IGNORED_WITH_FAILURE);
		} else {
			WebServicePreconditions.validate(Strings.isNullOrEmpty(eventStateString), "{0} must be one of: {1}",
					"activityState", FILTER_STATE_VALUES);
			return Optional.empty();
		}
	}

	/**
	 * Unlike the event state, an unknown or blank integration state is not rejected; it simply
	 * gives no restriction.
	 */
	private Optional<Boolean> toIntegrationEnabledState(final String integrationState) {
		if (FILTER_INTEGRATION_STATE_ENABLED.equals(integrationState)) {
			return Optional.of(Boolean.TRUE);
		} else if (FILTER_INTEGRATION_STATE_DISABLED.equals(integrationState)) {
			return Optional.of(Boolean.FALSE);
		}
		return Optional.empty();
	}

	/**
	 * Finds the TextFilterType whose id equals the given string exactly; a null or unmatched
	 * string gives an empty Optional.
	 */
	private Optional<ArtifactEventStorageFilter.TextFilterType> toTextFilterType(final String filterTextFilterType) {
		return Arrays.stream(ArtifactEventStorageFilter.TextFilterType.values())
				.filter(filterType -> filterType.getId().equals(filterTextFilterType))
				.findAny();
	}

    /**
     * Turns an empty string into null first, so both null and an empty string become an empty
     * Optional.
     */
    private Optional<String> toOptional(final String text) {
        return Optional.ofNullable(Strings.emptyToNull(text));
    }
    
    /**
     * A range and a maxAge together are rejected; a start or an end alone selects the range path,
     * which then requires both; a maxAge alone gives a window relative to now; with none of them
     * there is no time restriction. For example, a start with a blank end and no maxAge fails the
     * end check in toTimeFrameFromRange.
     */
    private Optional<TimeFrame> toTimeFrame(final String filterTimeStart, final String filterTimeEnd, final String filterMaxAge) {
        if (filterByRangeAndOffset(filterTimeStart, filterTimeEnd, filterMaxAge)) {
            throw createValidationException(MessageFormat.format(
                    "Must specify either {0} and {1} or {2}", 
                    "activityTimeStart", 
                    "activityTimeEndExclusive", 
                    "maxAge"), 
                null);
        } else if (isDateRange(filterTimeStart, filterTimeEnd)) { 
            return toTimeFrameFromRange(filterTimeStart, filterTimeEnd);
        } else if (isValueSpecified(filterMaxAge)) {
            return toTimeFrameByOffset(filterMaxAge);
        }

        return Optional.empty();
    }

    /**
     * True when either bound is given, so a lone bound is routed to the range path and reported
     * there, not silently ignored.
     */
    private boolean isDateRange(final String filterTimeStart, final String filterTimeEnd) {
        return isValueSpecified(filterTimeStart) || isValueSpecified(filterTimeEnd);
    }

    private boolean filterByRangeAndOffset(final String filterTimeStart, final String filterTimeEnd, final String filterMaxAge) {
        return isDateRange(filterTimeStart, filterTimeEnd) && isValueSpecified(filterMaxAge);
    }

    private boolean isValueSpecified(final String filterMaxAge) {
        return !Strings.isNullOrEmpty(filterMaxAge);
    }

    /**
     * The window runs from maxAge days before the current instant up to that same instant; for
     * example, maxAge 7 covers the last seven days.
     */
    private Optional<TimeFrame> toTimeFrameByOffset(final String filterFromStartValue) {
        
        final Instant now = Instant.now();
        return Optional.of(TimeFrame.create(
          now.minus(stringToInteger(filterFromStartValue), ChronoUnit.DAYS), now));
    }

    /**
     * A value that is not a plain integer, or that is out of int range, becomes a
     * ValidationException with the NumberFormatException kept as its cause.
     */
    private int stringToInteger(final String filterFromStartValue) {
        try { 
            return Integer.parseInt(filterFromStartValue);
        } catch (final NumberFormatException ex) {
            throw createValidationException(MessageFormat.format("{0} must be an integer", "maxAge"), ex);
        }
    }

	/**
	 * Both bounds must be present, and the start must be strictly before the end, so equal
	 * instants are rejected.
	 */
	private Optional<TimeFrame> toTimeFrameFromRange(final String startValue, final String endValue) {
		WebServicePreconditions.validateNotNullOrEmpty(startValue, 
				MessageFormat.format("{0} must not be a date", "activityTimeStart"));
		WebServicePreconditions.validateNotNullOrEmpty(endValue,
				MessageFormat.format("{0} must not be a date", "activityTimeEndExclusive"));
		
		final Instant start = datetoInstant("activityTimeStart", startValue);
		final Instant end = datetoInstant("activityTimeEndExclusive", endValue);
		WebServicePreconditions.validate(start.isBefore(end), "{0} must be before {1}", "activityTimeStart", "activityTimeEndExclusive");

		return Optional.of(TimeFrame.create(start, end));
	}

    /**
     * Parses with the JVM's default time zone and an English locale, so the same date string can
     * give different instants on servers set to different zones. An IllegalArgumentException from
     * parsing becomes a ValidationException that names the parameter.
     */
    private Instant datetoInstant(final String dateParameter, final String date) {
		final Dates dates = Dates.newDatesBuilder()
									.withTimeZone(TimeZone.getDefault()) 
									.withLocale(Locale.ENGLISH)
									.create();
		try {
			return dates.parse(date).toInstant();
		} catch (final IllegalArgumentException e) {
			throw createValidationException(MessageFormat.format("{0} is not a valid date", dateParameter), e);
		}
    }

    /**
     * Wraps the message in a fresh ValidationStatus and attaches the cause only when there is one.
     */
    private ValidationException createValidationException(final String message, @Nullable final Throwable cause) {
        final ValidationStatus status = new ValidationStatus();
        if (cause != null) {
            status.addError(message, cause);
        } else {
            status.addError(message);
        }
        return new ValidationException(status);
    }
}
