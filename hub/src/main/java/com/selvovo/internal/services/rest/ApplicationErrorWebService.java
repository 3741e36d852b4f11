/*
 * Serves the REST endpoints under /api/errors for listing, exporting to CSV, deleting and counting
 * application errors. Listing, export and bulk delete each turn their query parameters into one
 * predicate from ErrorPredicateFactory. Listing and export then filter the full list from
 * ApplicationErrorService and sort it with the prioritising comparator, so both see the same
 * order. The issue counts live in a caching provider built in the constructor around
 * computeIssueCounts, and the listing and both delete endpoints expire it. Each listing and count
 * also carries an order-sensitive hash of the errors it covers.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.hub.artifactevent.ApplicationErrorInEventScopePredicates;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.state.transfer.imports.StateTransferErrorInspector;
import com.selvovo.internal.services.rest.converters.ApplicationErrorModelConverter;
import com.selvovo.internal.services.rest.filters.PriorizedApplicationErrorComparator;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.RestApplicationErrors;
import com.selvovo.services.rest.model.RestErrorsCounts;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
@RequestMapping(ApplicationErrorWebService.BASE_PATH)
@RefreshOnApplicationRestart
public class ApplicationErrorWebService {

	public static final String BASE_PATH = "/api/errors";
	public static final String OFFSET_PARAMETER = "offset";
	public static final String PAGESIZE_PARAMETER = "pageSize";
	public static final String FILTER_INTEGRATION_SCENARIO_ID_PARAMETER = "integrationScenarioId";
	static final String FILTER_INTEGRATION_STATE_PARAMETER = "integrationState";
	static final String FILTER_TIME_START_PARAMETER = "createdStart";
	static final String FILTER_TIME_END_PARAMETER = "createdEndExclusive";
	static final String FILTER_MAX_AGE_VALUE = "maxAge";
	public static final String TYPE_PARAMETER = "type";
	public static final String OFFSET_DEFAULT = "0";
	public static final String PAGESIZE_DEFAULT = "10";
	public static final String ERROR_ID = "errorId";
	public static final String EXPORT_PATH = "/export";

	/**
	 * Selects the broad error category for a query. ALL carries a predicate that accepts every
	 * error, and ISSUES carries the predicate from hasBroaderThanEventScope. The request value is
	 * matched against the constant names, and each endpoint defaults to ALL.
	 */
	public enum Type {
		ALL(x -> true), ISSUES(ApplicationErrorInEventScopePredicates.hasBroaderThanEventScope());

		private final Predicate<ApplicationError> filter;

		Type(Predicate<ApplicationError> predicate) {
			this.filter = Preconditions.checkNotNull(predicate);
		}

		public Predicate<ApplicationError> getFilter() {
			return filter;
		}
	}

	/**
	 * Allowed values of the integrationState parameter. apiValue holds the lower-case text a
	 * client sends and is matched exactly by toState, so "enabled" maps to ENABLED while "Enabled"
	 * maps to nothing.
	 */
	public enum IntegrationState {
		ENABLED("enabled"), DISABLED("disabled");

		private final String apiValue;

		IntegrationState(String apiValue) {
			this.apiValue = apiValue;
		}
	}

	private final ActivityCsvGenerator activityCsvGenerator;
	private final ApplicationErrorModelConverter converter;
	private final ApplicationErrorService errorService;
	private final ErrorPredicateFactory errorPredicateFactory;
	private final StateTransferErrorInspector stateTransferErrorInspector;
	/**
	 * Holds the issue counts produced by computeIssueCounts. get returns the cached value, and
	 * expire makes the next get compute it again.
	 */
	private final CachingResultProvider<RestErrorsCounts> issueCountsProvider;

	@Inject
	ApplicationErrorWebService(
			ActivityCsvGenerator activityCsvGenerator,
			ApplicationErrorService errorService,
			ApplicationErrorModelConverter converter,
			ErrorPredicateFactory errorPredicateFactory,
			StateTransferErrorInspector stateTransferErrorInspector,
			CountsCachingResultProviderFactory countsCachingResultProviderFactory) {
		this.activityCsvGenerator = activityCsvGenerator;
		this.errorService = errorService;
		this.converter = converter;
		this.errorPredicateFactory = errorPredicateFactory;
		this.stateTransferErrorInspector = stateTransferErrorInspector;
		// The method reference binds this instance, so the counts are computed from the
		// errorService and predicate factory injected here.
		this.issueCountsProvider = countsCachingResultProviderFactory.create(this::computeIssueCounts);
	}

	/**
	 * Returns one page of the filtered, sorted errors together with the full match count and a
	 * hash of all matches, not only of the page. Example: with 25 matches, offset 20 and pageSize
	 * 10 skip 20 errors and keep the remaining 5, reporting a total of 25. Offset 30 yields an
	 * empty page with the same total. An absent filterByIgnored arrives as false because the
	 * parameter is a primitive boolean.
	 */
	@GetMapping
	public RestApplicationErrors listErrors(@RequestParam(name = OFFSET_PARAMETER, required = false, defaultValue = OFFSET_DEFAULT) Integer offset,
											@RequestParam(name = PAGESIZE_PARAMETER, required = false, defaultValue = PAGESIZE_DEFAULT) Integer pageSize,
											@RequestParam(name = FILTER_INTEGRATION_SCENARIO_ID_PARAMETER, required = false) @Nullable String integrationScenarioId,
											@RequestParam(name = "filterText", required = false) @Nullable String filterText,
											@RequestParam(name = "errorImpacts", required = false) @Nullable List<String> errorImpacts,
											@RequestParam(name = "affectsAllIntegrations", required = false) @Nullable Boolean affectsAllIntegrations,
											@RequestParam(name = TYPE_PARAMETER, defaultValue = "ALL") Type type,
											@RequestParam(name = "filterByIgnored", required = false) boolean filterByErrorEventFilters,
											@RequestParam(name = ERROR_ID, required = false) @Nullable String errorId,
											@RequestParam(name = FILTER_INTEGRATION_STATE_PARAMETER, required = false) @Nullable String integrationState,
											@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) @Nullable String filterTimeStart,
											@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) @Nullable String filterTimeEnd,
											@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) @Nullable Integer filterMaxAge) {
		// Both bounds are checked before any lookup: offset may be 0, and pageSize must be at
		// least 1. Stream.skip would throw on a negative offset.
		WebServicePreconditions.validate(offset >= 0, "Errors query must have an offset equal to or greater than 0");
		WebServicePreconditions.validate(pageSize > 0, "Errors query must have a pageSize equal to or greater than 1");

		List<ApplicationError> errors = getApplicationErrorsByParams(integrationScenarioId, filterText, errorImpacts, affectsAllIntegrations, type, filterByErrorEventFilters, errorId, integrationState, filterTimeStart, filterTimeEnd, filterMaxAge);

		List<RestApplicationError> models = errors.stream().skip(offset).limit(pageSize).map(converter::toRestApplicationError).collect(Collectors.toList());
		// Computed over the whole filtered list, so the value changes when any matching error's
		// toHash value changes or when their order changes, even outside the returned page.
		int errorsHash = computeErrorsHash(errors);

		// Expire the cached issue counts so they are recomputed on next request
		issueCountsProvider.expire();

		return new RestApplicationErrors(offset, pageSize, errors.size(), errorsHash, models);
	}

	/**
	 * Writes every error matching the filters as a CSV download, with no paging, using the same
	 * filter and sort path as listErrors. Status and headers are set before the output stream is
	 * obtained, because a servlet response ignores header changes once the body is committed.
	 */
	@GetMapping(EXPORT_PATH)
	public void export(@RequestParam(name = "filterText", required = false) @Nullable String filterText,
					   @RequestParam(name = "errorImpacts", required = false) @Nullable List<String> errorImpacts,
					   @RequestParam(name = "affectsAllIntegrations", required = false) @Nullable Boolean affectsAllIntegrations,
					   @RequestParam(name = TYPE_PARAMETER, defaultValue = "ALL") Type type,
					   @RequestParam(name = "filterByIgnored", required = false) boolean filterByErrorEventFilters,
					   @RequestParam(name = ERROR_ID, required = false) @Nullable String errorId,
					   @RequestParam(name = FILTER_INTEGRATION_SCENARIO_ID_PARAMETER, required = false) @Nullable String integrationScenarioId,
					   @RequestParam(name = FILTER_INTEGRATION_STATE_PARAMETER, required = false) @Nullable String integrationState,
					   @RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
					   @RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
					   @RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) Integer filterMaxAge,
					   HttpServletResponse response) throws IOException {
		List<RestApplicationError> errors = getApplicationErrorsByParams(integrationScenarioId, filterText, errorImpacts, affectsAllIntegrations, type, filterByErrorEventFilters, errorId, integrationState, filterTimeStart, filterTimeEnd, filterMaxAge).stream().map(converter::toRestApplicationError).collect(Collectors.toList());

		response.setStatus(200);
		response.setHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.builder("attachment")
				.filename("activity-issues.csv").build().toString());

		// try-with-resources closes the servlet output stream after the generated body is written,
		// and also when writeTo throws.
		try (ServletOutputStream outputStream = response.getOutputStream()) {
			StreamingResponseBody output = activityCsvGenerator.generateIssues(errors);

			output.writeTo(outputStream);
		}
	}

	/**
	 * Builds a single predicate from all filters, mapping the integrationState text to the enum
	 * first. It then filters the service's full error list and sorts it by priority. Shared by
	 * listErrors and export, so paging and export see the same order.
	 */
	private List<ApplicationError> getApplicationErrorsByParams(@Nullable String integrationScenarioId,
																@Nullable String filterText,
																@Nullable List<String> errorImpacts,
																@Nullable Boolean affectsAllIntegrations,
																Type type,
																boolean filterByErrorEventFilters,
																@Nullable String errorId,
																@Nullable String integrationState,
																@Nullable String filterTimeStart,
																@Nullable String filterTimeEnd,
																@Nullable Integer filterMaxAge) {
		Predicate<ApplicationError> predicate = errorPredicateFactory.create(type, integrationScenarioId, filterText, errorImpacts, affectsAllIntegrations, filterByErrorEventFilters, errorId, toState(integrationState), filterTimeStart, filterTimeEnd, filterMaxAge);

		return errorService.listApplicationErrors().stream()
				.filter(predicate)
				.sorted(PriorizedApplicationErrorComparator.create())
				.collect(Collectors.toList());
	}

	/**
	 * Removes one error by id and expires the cached counts, so a following counts request
	 * reflects the removal. Answers 204 with no body.
	 */
	@DeleteMapping("/{errorId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteError(@PathVariable String errorId) {
		errorService.removeApplicationError(errorId);

		issueCountsProvider.expire();
	}

	@DeleteMapping
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteAllErrors(@RequestParam(name = "filterText", required = false) @Nullable String filterText,
								@RequestParam(name = "errorImpacts", required = false) @Nullable List<String> errorImpacts,
								@RequestParam(name = "affectsAllIntegrations", required = false) @Nullable Boolean affectsAllIntegrations,
								@RequestParam(name = TYPE_PARAMETER, defaultValue = "ALL") Type type,
								@RequestParam(name = "filterByIgnored", required = false) boolean filterByErrorEventFilters,
								@RequestParam(name = FILTER_INTEGRATION_SCENARIO_ID_PARAMETER, required = false) @Nullable String integrationScenarioId,
								@RequestParam(name = FILTER_INTEGRATION_STATE_PARAMETER, required = false) @Nullable String integrationState,
								@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
								@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
								@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) Integer filterMaxAge) {
		// errorId is passed as null here, so bulk delete cannot be narrowed to a single id; the
		// single-id endpoint covers that case.
		Predicate errorFilter = errorPredicateFactory.create(type, integrationScenarioId, filterText, errorImpacts, affectsAllIntegrations, filterByErrorEventFilters, null, toState(integrationState), filterTimeStart, filterTimeEnd, filterMaxAge);

		// Errors that the state transfer inspector reports as artifact-can-not-be-unmigrated are
		// excluded, so they survive a bulk delete even when they match every filter.
		Predicate<ApplicationError> removalFilter = errorFilter.and(Predicates.not(stateTransferErrorInspector::isArtifactCanNotBeUnmigratedError));
		errorService.removeApplicationErrors(removalFilter);

		issueCountsProvider.expire();
	}

	/**
	 * Returns the cached counts and computes them only when nothing is cached or the cache was
	 * expired.
	 */
	@GetMapping("/issue-counts")
	public RestErrorsCounts getIssueCounts() {
		return issueCountsProvider.get();
	}

	/**
	 * Counts always use the ISSUES type with every other filter null or false, whatever any
	 * request asked for. The list is not sorted here, so its hash follows the order returned by
	 * the service.
	 */
	private RestErrorsCounts computeIssueCounts() {
		List<ApplicationError> errors = errorService.listApplicationErrors().stream()
				.filter(errorPredicateFactory.create(Type.ISSUES, null, null, null, null, false, null, null, null, null, null))
				.collect(Collectors.toList());
		return new RestErrorsCounts(errors.size(), computeErrorsHash(errors));
	}

	/**
	 * Arrays.hashCode folds the per-error toHash values in order. An empty list gives 1, and
	 * values a then b give 31 * (31 * 1 + a) + b, so swapping two errors usually changes the
	 * result.
	 */
	private int computeErrorsHash(List<ApplicationError> errors) {
		return Arrays.hashCode(errors.stream()
				.map(converter::toHash)
				.toArray(Integer[]::new));
	}

	@Nullable
	private IntegrationState toState(@Nullable String stateString) {
		return Arrays.stream(IntegrationState.values())
				.filter(state -> state.apiValue.equals(stateString))
				.findFirst()
				.orElse(null);
	}

}
