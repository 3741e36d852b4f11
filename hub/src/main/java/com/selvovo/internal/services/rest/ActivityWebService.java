/*
 * Serves the activity REST endpoints under /api/activities: listing, CSV export, deletion, retry,
 * ignoring errors and the auto-retry setting. Most endpoints take the same optional filter query
 * parameters and turn them into an ActivityFilter through parameterConverter. A state value of
 * exactly "archived" sends reads and bulk deletes to the historical service, and every other state
 * goes to the current activity service. Counts come through a caching provider that wraps
 * createCounts; list, deleteActivity and delete expire it. Export pages through the same
 * getActivityPage that list uses and streams the rows as a CSV attachment.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivitySchedulerService;
import com.selvovo.hub.activity.ActivityService;
import com.selvovo.hub.activity.ActivitySettings;
import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.internal.services.rest.converters.ActivityPageConverter;
import com.selvovo.services.activity.ActivityErrorFilterService;
import com.selvovo.services.activity.HistoricalActivityService;
import com.selvovo.services.rest.model.RestActivityCounts;
import com.selvovo.services.rest.model.RestActivityPage;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.io.IOException;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
@RequestMapping(ActivityWebService.BASE_PATH)
@RefreshOnApplicationRestart
public class ActivityWebService {
	public static final String BASE_PATH = "/api/activities";
	public static final String EXPORT_PATH = "/export";
	public static final String FILTER_STATE_PARAMETER = "activityState";
	public static final String FILTER_TIME_START_PARAMETER = "activityTimeStart";
	/**
	 * The parameter name says the end time is exclusive, so activities stamped exactly at this
	 * time are meant to fall outside the range.
	 */
	public static final String FILTER_TIME_END_PARAMETER = "activityTimeEndExclusive";
	
    /**
     * Unlike the other constants, this one is package-private.
     */
    static final String FILTER_MAX_AGE_VALUE = "maxAge";
	public static final String RETRY_PATH = "/retry";
	public static final String COUNTS_PATH = "counts";
	public static final String IGNORE_ERROR_PATH = "/ignore-error";
	private final ActivityService activityService;
	private final ActivitySchedulerService activitySchedulerService;
	private final HistoricalActivityService historicalActivityService;
	private final ActivityPageConverter pageConverter;
	/**
	 * Built in the constructor from the injected factory, so countsProvider.get() produces results
	 * through createCounts.
	 */
	private final CachingResultProvider<RestActivityCounts> countsProvider;
	private final ActivityFilterParameterConverter parameterConverter;
	private final ActivityErrorFilterService activityErrorFilterService;
	private final ActivityCsvGenerator activityCsvGenerator;
	private final ActivitySettingsService settingsService;

	@Inject
	public ActivityWebService(ActivityService activityService, ActivitySchedulerService activitySchedulerService,
			HistoricalActivityService historicalActivityService, ActivityPageConverter pageConverter,
			ActivityFilterParameterConverter parameterConverter,
			ActivityErrorFilterService activityErrorFilterService,
			CountsCachingResultProviderFactory countsCachingResultProviderFactory,
			ActivityCsvGenerator activityCsvGenerator, ActivitySettingsService settingsService) {
		this.activityService = checkNotNull(activityService);
		this.activitySchedulerService = checkNotNull(activitySchedulerService);
		this.historicalActivityService = checkNotNull(historicalActivityService);
		this.pageConverter = checkNotNull(pageConverter);
		// activityService and historicalActivityService, which createCounts reads, are assigned
		// before the provider is created.
		this.countsProvider = countsCachingResultProviderFactory.create(this::createCounts);
		this.parameterConverter = checkNotNull(parameterConverter);
		this.activityErrorFilterService = checkNotNull(activityErrorFilterService);
		this.activityCsvGenerator = activityCsvGenerator;
		this.settingsService = settingsService;
	}

	/**
	 * offset defaults to 0 and pageSize to 10; every filter parameter is optional and passed
	 * unchanged to getActivityPage.
	 */
	@GetMapping
	public RestActivityPage list(
			@RequestParam(name = "offset", defaultValue = "0") Integer offset,
			@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
			@RequestParam(name = FILTER_STATE_PARAMETER, required = false) String filterStateString, 
			@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
			@RequestParam(name = "activityText", required = false) String filterText,
			@RequestParam(name = "activityTextFilterType", required = false) String filterTextFilterType,
			@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
			@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
			@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) String filterMaxAgeValue,
			@RequestParam(name = "integrationState", required = false) String filterIntegrationState) {

		// Invalidate cache immediately
		countsProvider.expire();

		// getActivityPage picks the current or historical service from the state, and
		// pageConverter maps the resulting Page to its REST form.
		return pageConverter.toRest(
				getActivityPage(offset, pageSize, filterStateString, filterIntegrationScenarioId, filterTimeStart,
						filterTimeEnd, filterMaxAgeValue, filterText, filterTextFilterType, filterIntegrationState));

	}

	/**
	 * Takes no offset or page size: it writes every activity that matches the filter, fetched in
	 * batches.
	 */
	@GetMapping(EXPORT_PATH)
	public void exportCsv(
			@RequestParam(name = FILTER_STATE_PARAMETER, required = false) String filterStateString,
			@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
			@RequestParam(name = "activityText", required = false) String filterText,
			@RequestParam(name = "activityTextFilterType", required = false) String filterTextFilterType,
			@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
			@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
			@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) String filterMaxAgeValue,
			@RequestParam(name = "integrationState", required = false) String filterIntegrationState,
            HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Archived activities are fetched 50 at a time and current ones 2000 at a time; the same
		// state check picks the generator below.
		int batchSize = isArchivedActivity(filterStateString) ? 50 : 2000;
		// Each batch request gets its offset and page size from the iterable, while the captured
		// filter parameters stay the same for every page.
		Iterable<Activity> activities = new StorageServiceIterable<Activity>(batchSize) {
			@Override
			protected Page<Activity> fetchPage(int offSet, int pageSize) {
				return getActivityPage(offSet, pageSize, filterStateString, filterIntegrationScenarioId,
						filterTimeStart, filterTimeEnd, filterMaxAgeValue, filterText, filterTextFilterType, filterIntegrationState);
			}
		};

		// The raw state goes into the name, so "archived" gives activity-archived.csv and an
		// absent state gives activity-null.csv.
		String fileName = String.format("activity-%s.csv", filterStateString);
		// Status and headers are set before the output stream is opened, because servlet headers
		// cannot change once the body starts being written.
		response.setStatus(HttpStatus.OK.value());
        response.setHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
            
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                ContentDisposition.builder("attachment").filename(fileName).build().toString());
        
        // try-with-resources closes the servlet stream after the generator has written all rows.
        try(ServletOutputStream outputStream = response.getOutputStream()) {
        	StreamingResponseBody output = isArchivedActivity(filterStateString) ? activityCsvGenerator.generateArchivedErrors(activities)
                    : activityCsvGenerator.generateErrors(activities);
            output.writeTo(outputStream);
        }

	}

	/**
	 * Shared by list and export so that both apply identical filtering. The historical filter
	 * takes no state and no integration state, so filterIntegrationState is ignored for archived
	 * activities.
	 */
	private Page<Activity> getActivityPage(Integer offset, Integer pageSize, String filterStateString,
			String filterIntegrationScenarioId, String filterTimeStart, String filterTimeEnd, String filterMaxAge,
			String filterText, String filterTextFilterType, String filterIntegrationState) {
		if (isArchivedActivity(filterStateString)) {

			return historicalActivityService.list(offset, pageSize,
					createHistoricalFilter(filterIntegrationScenarioId, filterText, filterTextFilterType,
							filterTimeStart, filterTimeEnd, filterMaxAge));
		} else {
			return activityService.list(offset, pageSize,
					createFilter(filterStateString, filterIntegrationScenarioId, filterText, filterTextFilterType,
							filterIntegrationState, filterTimeStart, filterTimeEnd, filterMaxAge));
		}

	}

	/**
	 * Matching is exact and case-sensitive: "Archived" is not treated as archived, and null or
	 * empty gives false.
	 */
	private boolean isArchivedActivity(String eventState) {
		return !Strings.isNullOrEmpty(eventState) && "archived".equals(eventState);
	}

	@GetMapping("/counts")
	public RestActivityCounts retrieveCounts() {
		// The value comes from the caching provider and is recomputed through createCounts as the
		// provider requires.
		return countsProvider.get();
	}

	/**
	 * The historical part is counted with an empty filter, so it covers all archived activities,
	 * with no filter applied.
	 */
	private RestActivityCounts createCounts() {
		return new RestActivityCounts(activityService.retrieveCounts(),
				historicalActivityService.retrieveCount(ActivityFilter.createEmpty()));
	}

	/**
	 * Validation runs before deletion, so a missing id fails without touching storage; the counts
	 * cache is expired only after the delete returns.
	 */
	@DeleteMapping("/{activityId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteActivity(@PathVariable String activityId) {
		WebServicePreconditions.validateNotNullOrEmpty(activityId, "Must provide an activityId.");

		activityService.delete(activityId);

		// Invalidate cache immediately
		countsProvider.expire();
	}

	/**
	 * Bulk delete with the same filters as list. Archived activities are deleted through a direct
	 * call, while current ones are deleted in the background and a Future is returned.
	 */
	@DeleteMapping
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public ResponseEntity<String> delete(@RequestParam(name = FILTER_STATE_PARAMETER, required = false) String filterStateString,
			@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
			@RequestParam(name = "activityText", required = false) String filterText,
			@RequestParam(name = "activityTextFilterType", required = false) String filterTextFilterType,
			@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
			@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
			@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) String filterMaxAge, 
			@RequestParam(name = "integrationState", required = false) String filterIntegrationState,
			@RequestParam(name = "sync", required = false) boolean sync) {
		if (isArchivedActivity(filterStateString)) {
			historicalActivityService.delete(createHistoricalFilter(filterIntegrationScenarioId, filterText,
					filterTextFilterType, filterTimeStart, filterTimeEnd, filterMaxAge));
		} else {
			Future<?> deleteAsynchronous = activityService
					.deleteAsynchronous(createFilter(filterStateString, filterIntegrationScenarioId, filterText,
							filterTextFilterType, filterIntegrationState, filterTimeStart, filterTimeEnd, filterMaxAge));
			// sync is optional and false when absent, so by default the request returns without
			// waiting for the background delete.
			if (sync) {
				// Blocks the request thread until the background delete has finished.
				CheckedExecutor.run(() -> deleteAsynchronous.get());
			}
		}

		// Invalidate cache
		countsProvider.expire();
		// Returns 202 Accepted through the ResponseEntity with an empty body.
		return ResponseEntity.accepted().build();
	}

	/**
	 * Reschedules the single activity with this id through the scheduler service.
	 */
	@PutMapping("/{activityId}" + RETRY_PATH)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void retryActivity(@PathVariable String activityId) {
		WebServicePreconditions.validateNotNullOrEmpty(activityId, "Must provide an activityId.");
		activitySchedulerService.retry(activityId);
	}

	/**
	 * Always builds a current-activity filter, so a state of "archived" is passed to the converter
	 * rather than routed to the historical service; the int returned comes from prioritize
	 * unchanged.
	 */
	@PutMapping(RETRY_PATH)
	public int retry(
			@RequestParam(name = FILTER_STATE_PARAMETER, required = false) String filterStateString,
			@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
			@RequestParam(name = "activityText", required = false) String filterText,
			@RequestParam(name = "activityTextFilterType", required = false) String filterTextFilterType,
			@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
			@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
			@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) String filterMaxAge,
			@RequestParam(name = "integrationState", required = false) String filterIntegrationState) {
		return activitySchedulerService.prioritize(createFilter(filterStateString, filterIntegrationScenarioId,
				filterText, filterTextFilterType, filterIntegrationState, filterTimeStart, filterTimeEnd, filterMaxAge));
	}

	/**
	 * Clears the artifact state recorded for the activity and schedules it again.
	 */
	@PutMapping("/{activityId}/" + "recreate-deleted")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void recreateDeleted(@PathVariable String activityId) {
		WebServicePreconditions.validateNotNullOrEmpty(activityId, "Must provide an activityId");
		activitySchedulerService.removeArtifactStateAndReschedule(activityId);
	}

	@PutMapping("/{activityId}" + IGNORE_ERROR_PATH)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void ignoreErrorOnActivity(@PathVariable String activityId) {
		WebServicePreconditions.validateNotNullOrEmpty(activityId, "Must provide an activityId.");
		activityErrorFilterService.filterErrorOnActivity(activityId);
	}

	/**
	 * Takes no state parameter: the state is fixed to "errors", and the other filters narrow which
	 * activities have their errors ignored.
	 */
	@PutMapping(IGNORE_ERROR_PATH)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void ignoreErrorsOnActivities(
			@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
			@RequestParam(name = "activityText", required = false) String filterText,
			@RequestParam(name = "activityTextFilterType", required = false) String filterTextFilterType,
			@RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,
			@RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,
			@RequestParam(name = FILTER_MAX_AGE_VALUE, required = false) String filterMaxAge, 
			@RequestParam(name = "integrationState", required = false) String filterIntegrationState) {
		activityErrorFilterService.filterErrorsOnActivities(
				createFilter("errors", filterIntegrationScenarioId, filterText, filterTextFilterType, filterIntegrationState,
						filterTimeStart, filterTimeEnd, filterMaxAge));
	}

	
	@GetMapping("/is-auto-retry-ignored-activity")
	public boolean isAutoRetryIgnoredActivity() {
		return settingsService.retrieve().isAutoRetryIgnoredActivity();
	}

	@PostMapping("/update-auto-retry-ignored-activity")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void updateAutoRetryIgnoredActivity(@RequestBody boolean isAutoRetryIgnoredActivity) {
		// The setting is stored before the filtered activities are rescheduled or stopped, so both
		// reflect the new value.
		settingsService.store(new ActivitySettings(isAutoRetryIgnoredActivity));
		// Turning the setting on reschedules activities whose errors were ignored; turning it off
		// stops them.
		if (isAutoRetryIgnoredActivity) {
			activityErrorFilterService.rescheduleFilteredActivities();
		} else {
			activityErrorFilterService.stopFilteredActivities();
		}
	}

	/**
	 * Argument order differs from the converter call: integration state moves ahead of the time
	 * and max-age values, which a caller must keep in mind.
	 */
	private ActivityFilter createFilter(String filterStateString, String filterIntegrationScenarioId, String filterText,
			String filterTextFilterType, String filterIntegrationState, String filterStartDate, String filterEndDate, String filterMaxAge) {
		return parameterConverter.createCurrentActivityFilter(filterStateString, filterIntegrationScenarioId,
				filterText, filterTextFilterType, filterIntegrationState, filterStartDate, filterEndDate, filterMaxAge);
	}

	/**
	 * Takes no state and no integration state, because the historical filter has neither.
	 */
	private ActivityFilter createHistoricalFilter(String filterIntegrationScenarioId, String filterText,
			String filterTextFilterType, String filterStartDate, String filterEndDate, String filterMaxAge) {
		return parameterConverter.createHistoricalActivityFilter(filterIntegrationScenarioId, filterText,
				filterTextFilterType, filterStartDate, filterEndDate, filterMaxAge);
	}

}
