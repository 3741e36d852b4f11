/*
 * Exposes the activity error filters over REST under BASE_PATH: it lists them page by page,
 * streams them as a CSV download, deletes one by id, and deletes every filter matching a set of
 * criteria. The list, export and bulk delete requests all build their filter through
 * createIgnoredWithFailureFilter with the fixed error-filters state, so a caller can narrow the
 * results by scenario, text and integration state but cannot pick another state. Paging and
 * storage are handled by ActivityErrorFilterService, and CSV rendering is handled by
 * ActivityCsvGenerator.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.internal.services.rest.converters.ActivityErrorFilterPageConverter;
import com.selvovo.services.activity.ActivityErrorFilterService;
import com.selvovo.services.rest.model.RestActivityErrorFilterPage;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * REST Web service for activity error filters. Delegates to {@link ActivityErrorFilterService}.
 */
@RestController
@RequestMapping(ActivityErrorFilterWebService.BASE_PATH)
public class ActivityErrorFilterWebService {
    /**
     * Root path for every mapping in this controller; the export endpoint resolves to BASE_PATH
     * followed by /export.
     */
    public static final String BASE_PATH = "/api/activity-error-filters";
    public static final String EXPORT_PATH = "export";

    private final ActivityErrorFilterService activityErrorFilterService;
    private final ActivityErrorFilterPageConverter activityErrorFilterPageConverter;
    private final ActivityFilterParameterConverter parameterConverter;
    private final ActivityCsvGenerator activityCsvGenerator;

    @Inject
    ActivityErrorFilterWebService(final ActivityErrorFilterService activityErrorFilterService,
            final ActivityErrorFilterPageConverter activityErrorFilterPageConverter,
            final ActivityFilterParameterConverter parameterConverter, 
            final ActivityCsvGenerator activityCsvGenerator) {
        // Required collaborators are null-checked here, so a miswired bean fails when the
        // controller is constructed rather than on the first request.
        this.activityErrorFilterService = Preconditions.checkNotNull(activityErrorFilterService);
        this.activityErrorFilterPageConverter = Preconditions.checkNotNull(activityErrorFilterPageConverter);
        this.parameterConverter = Preconditions.checkNotNull(parameterConverter);
        this.activityCsvGenerator = activityCsvGenerator;
    }

    @GetMapping
    public RestActivityErrorFilterPage list(@RequestParam(name = "offset", defaultValue = "0") final int offset,
                                            @RequestParam(name = "pageSize", defaultValue = "10") final int pageSize,
                                            @RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
                                            @RequestParam(name = "activityText", required = false) String filterText,
                              				@RequestParam(name = "integrationState", required = false) String filterIntegrationState) {
        // The offset and page size are passed straight to the service. Empty query parameters
        // count as absent once the converter has processed them, and an unrecognised
        // integrationState adds no restriction instead of being rejected.
        return activityErrorFilterPageConverter.toRest(activityErrorFilterService.getActivityErrorFilterPage(offset, pageSize,
						parameterConverter.createIgnoredWithFailureFilter(ActivityFilterParameterConverter.FILTER_STATE_IGNORED_WITH_FAILURE, filterIntegrationScenarioId, filterText,
																	filterIntegrationState)));
    }

	@GetMapping("/" + EXPORT_PATH)
	public void exportCsv(@RequestParam(name = "pageSize", required = false, defaultValue = "10") int pageSize,
			@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId,
			@RequestParam(name = "activityText", required = false) String filterText,
			@RequestParam(name = "integrationState", required = false) String filterIntegrationState,
			final HttpServletResponse response) throws IOException {
		
		// The service is queried through fetchPage with the offsets and page sizes that
		// StorageServiceIterable supplies (2000 is the size given to its constructor), and the
		// filter is rebuilt from the request parameters on every page.
		final Iterable<ActivityErrorFilter> errors =  new StorageServiceIterable<ActivityErrorFilter>(2000) {
			@Override
            protected Page<ActivityErrorFilter> fetchPage(final int offSet, final int pageSize) {
				return activityErrorFilterService.getActivityErrorFilterPage(offSet, pageSize,
							parameterConverter.createIgnoredWithFailureFilter(ActivityFilterParameterConverter.FILTER_STATE_IGNORED_WITH_FAILURE, filterIntegrationScenarioId, filterText,
																			filterIntegrationState));
			}
		};

		// Status and headers are set before the output stream is opened and written, because the
		// response can be committed once body bytes are sent, and later header changes would then
		// have no effect.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/octet-stream");
		response.setHeader("Content-Disposition",
				ContentDisposition.builder("attachment").filename("activity-ignored-errors.csv").build().toString());
		// The stream is closed by try-with-resources after writing. An IOException from writeTo
		// propagates after the status and headers have already been set.
		try (final ServletOutputStream outputStream = response.getOutputStream()) {
			final StreamingResponseBody output = activityCsvGenerator.generateIgnoredErrors(errors);
			output.writeTo(outputStream);
		}
	}

    /**
     * Deletes a single filter by its id and answers 204 with no body.
     */
    @DeleteMapping("/{filterId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void delete(@PathVariable final String filterId) {
        activityErrorFilterService.delete(filterId);
    }

    /**
     * Deletes every filter that matches the given criteria and answers 204. With no criteria
     * given, the filter is restricted only by the ignored-with-failure state.
     */
    @PutMapping("/unignore-error")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void unignoreErrorsOnActivities(@RequestParam(name = "integrationScenarioId", required = false) String filterIntegrationScenarioId, 
                    @RequestParam(name = "activityText", required = false) String filterText,
                    @RequestParam(name = "integrationState", required = false) String filterIntegrationState) {

         // Use filter to delete
        activityErrorFilterService.delete(parameterConverter.createIgnoredWithFailureFilter(ActivityFilterParameterConverter.FILTER_STATE_IGNORED_WITH_FAILURE, 
            filterIntegrationScenarioId, filterText, filterIntegrationState));
    }
}
