/*
 * Builds one predicate over application errors from the optional query parameters of an error
 * listing request. create starts from the base filter of the requested type and ANDs on one
 * predicate per parameter. Each helper returns an always-true predicate when its parameter is
 * absent, so omitted parameters do not narrow the result. Lookups, date parsing and impact name
 * checks run once while the predicate is built, not per error, so invalid input fails inside
 * create with a ValidationException.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.internal.services.rest.converters.ApplicationErrorModelConverter;
import com.selvovo.services.activity.ActivityErrorFilterService;
import com.selvovo.services.rest.model.RestApplicationError;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ErrorPredicateFactory {

	private final ApplicationErrorModelConverter converter;
	private final ApplicationErrorFilterFactory errorFilterFactory;
	private final ActivityErrorFilterService activityErrorFilterService;
	private final HubContextService contextService;
	private final IntegrationScenarioService integrationScenarioService;
	private final IntegrationService integrationService;

	@Inject
	ErrorPredicateFactory(ApplicationErrorModelConverter converter,
			ApplicationErrorFilterFactory errorFilterFactory, ActivityErrorFilterService activityErrorFilterService,
			HubContextService contextService, IntegrationScenarioService integrationScenarioService,
			IntegrationService integrationService) {
		this.converter = converter;
		this.errorFilterFactory = errorFilterFactory;
		this.activityErrorFilterService = activityErrorFilterService;
		this.contextService = contextService;
		this.integrationScenarioService = integrationScenarioService;
		this.integrationService = integrationService;
	}

	public Predicate<ApplicationError> create(ApplicationErrorWebService.Type type,
			@Nullable String integrationScenarioId, @Nullable String filterText,
			@Nullable List<String> errorImpacts, @Nullable Boolean affectsAllIntegrations,
			boolean filterByErrorEventFilters, @Nullable String errorId,
			@Nullable ApplicationErrorWebService.IntegrationState integrationState,
			@Nullable String filterTimeStart, @Nullable String filterTimeEnd, @Nullable Integer filterMaxAge) {

		// A null type fails here with a NullPointerException before any other filter is built.
		return Preconditions.checkNotNull(type).getFilter()
                                    .and(filterByIntegrationScenario(integrationScenarioId))
                                    .and(filterByText(filterText))
                                    .and(filterByImpacts(errorImpacts))
                                    .and(filterByIntegrationBlockingImpact(affectsAllIntegrations))
                                    .and(filterByIgnoredActivityErrors(filterByErrorEventFilters))
                                    .and(filterByErrorId(errorId))
                                    .and(filterByIntegrationState(integrationState))
                                    .and(filterByDateRange(filterTimeStart, filterTimeEnd))
                                    .and(filterByMaxAge(filterMaxAge));
	}

	private Predicate<ApplicationError> filterByIntegrationScenario(@Nullable String integrationScenarioId) {
		// Null and empty ids both mean no scenario filtering.
		if (Strings.isNullOrEmpty(integrationScenarioId)) {
			return e -> true; // alwaysTrue
		}

		// Resolves each integration id of the scenario to its integration and wraps them in one
		// context, built once for all errors.
		HubContext integrationsInScenario = contextService.create(integrationScenarioService
				.retrieve(Preconditions.checkNotNull(integrationScenarioId)).getIntegrationIds().stream()
				.map(integrationService::retrieve).toArray());

		// An error matches when its participant context shares at least one integration with the
		// scenario.
		return e -> !e.getParticipantContext().intersection(integrationsInScenario).isEmpty();
	}

	private Predicate<ApplicationError> filterByIntegrationState(
			@Nullable ApplicationErrorWebService.IntegrationState integrationState) {
		if (integrationState == null) {
			return e -> true; // alwaysTrue
		}

		// ENABLED selects enabled integrations and any other state selects disabled ones; the
		// context holds whichever set matches, despite its variable name.
		boolean integrationStateBoolean = integrationState == ApplicationErrorWebService.IntegrationState.ENABLED;

		HubContext enabledIntegrations = contextService.create(integrationService.list().stream()
				.filter(i -> i.isEnabled() == integrationStateBoolean).toArray());

		return e -> !e.getParticipantContext().intersection(enabledIntegrations).isEmpty();
	}

	private Predicate<ApplicationError> filterByDateRange(@Nullable String filterTimeStart,
			@Nullable String filterTimeEnd) {

		// Both bounds are required; if only one is given, no date filtering is applied at all.
		if (Strings.isNullOrEmpty(filterTimeStart) || Strings.isNullOrEmpty(filterTimeEnd)) {
			return e -> true; // alwaysTrue
		}

		// The parameter names passed here are the ones reported in the validation message when
		// parsing fails.
		Date start = convertDateStringToDate("createdStart", Preconditions.checkNotNull(filterTimeStart));
		Date end = convertDateStringToDate("createdEndExclusive", Preconditions.checkNotNull(filterTimeEnd));

		return e -> {
			Date created = e.getCreated();

			// The range is half-open: start is inclusive and end is exclusive, so an error created
			// exactly at end is excluded.
			return (created.after(start) || created.equals(start)) && created.before(end);
		};
	}

	private Date convertDateStringToDate(String parameterName, String date) {

		// Dates are parsed in the server's default time zone with an English locale, so the same
		// string can give different instants on servers in different zones.
		Dates dates = Dates.newDatesBuilder().withTimeZone(TimeZone.getDefault()).withLocale(Locale.ENGLISH).create();

		try {
			return dates.parse(date);
		} catch (IllegalArgumentException e) {
			// A parse failure becomes a validation error naming the parameter, so bad input is
			// reported to the client instead of surfacing as a raw IllegalArgumentException.
			throw ValidationStatus.builder().add("{0} is not a valid date", e, parameterName).toException();
		}
	}

	private Predicate<ApplicationError> filterByMaxAge(@Nullable Integer filterMaxAge) {
		if (filterMaxAge == null) {
			return e -> true; // alwaysTrue
		}

		// The cutoff is fixed when the predicate is built; for example 7 keeps errors created at
		// or after now minus 7 days. Zero keeps only errors created from this moment on.
		Date maxAge = Date.from(Instant.now().minus(filterMaxAge, ChronoUnit.DAYS));

		return e -> e.getCreated().after(maxAge) || e.getCreated().equals(maxAge);
	}

	private Predicate<ApplicationError>filterByText(@Nullable String filterText) {
		// A null text is passed as an empty string, leaving its meaning to the filter factory.
		return errorFilterFactory.createFilterForText(Strings.nullToEmpty(filterText));
	}

	private Predicate<ApplicationError>filterByImpacts(@Nullable List<String> errorImpactNames) {

		if (errorImpactNames == null || errorImpactNames.isEmpty()) {
			return Predicates.alwaysTrue();
		}

		// Names are converted eagerly, so one unknown name fails the whole request during create.
		List<ErrorImpact> impacts = errorImpactNames.stream().map(toErrorImpact()).collect(Collectors.toList());

		return error -> impacts.contains(error.getImpact());
	}

	private Function<String, ErrorImpact> toErrorImpact() {
		return errorImpactName -> {
			try {
				// valueOf needs the exact constant name, so case differences count as invalid.
				return ErrorImpact.valueOf(errorImpactName);
			} catch (IllegalArgumentException e) {
				throw invalidErrorImpactValidationException(errorImpactName);
			}
		};
	}

	private ValidationException invalidErrorImpactValidationException(String errorImpactName) {
		return ValidationStatus
				.builder()
				.add("Invalid error impact: ''{0}''. Valid values are: {1}.", errorImpactName,
						Joiner.on(", ").join(ErrorImpact.values())).toException();
	}

	private Predicate<ApplicationError> filterByIntegrationBlockingImpact(@Nullable Boolean affectsAllIntegrations) {

		if (affectsAllIntegrations == null) {
			return Predicates.alwaysTrue();
		}

		// Each tested error is converted to its REST form, because the affects-all-integrations
		// flag is read from that model.
		return e -> filterByAffectsAllIntegrations(affectsAllIntegrations).test(converter.toRestApplicationError(e));
	}

	private Predicate<RestApplicationError> filterByAffectsAllIntegrations(Boolean affectsAllIntegrations) {
		return e -> e.isAffectsAllIntegrations() == affectsAllIntegrations;
	}

	private Predicate<ApplicationError> filterByIgnoredActivityErrors(boolean shouldFilter) {

		if (!shouldFilter) {
			return Predicates.alwaysTrue();
		}

		// Collects the ids of errors attached to activities of the configured activity error
		// filters; filters without an activity and activities without an error are skipped.
		List<String> filteredErrorIds = activityErrorFilterService.getActivityErrorFilters().stream()
				.map(ActivityErrorFilter::getActivity).flatMap(Optional::stream).map(Activity::getError)
				.flatMap(Optional::stream).map(ApplicationError::getId).collect(Collectors.toList());

		// Errors whose id is in that list are excluded; the lookup is a linear scan of the list.
		return error -> !filteredErrorIds.contains(error.getId());
	}

	private Predicate<ApplicationError> filterByErrorId(@Nullable String errorId) {
		// Only null disables this filter; an empty string is compared like any other id.
		if (errorId == null) {
			return Predicates.alwaysTrue();
		}

		return error -> error.getId().equals(errorId);
	}
}
