/*
 * Serves a public, paged listing of application problems by merging two sources: issues from the
 * application error service, and errors carried by activities from the activity service. The type
 * query parameter chooses issues only, activity errors only, or both in one page. An optional
 * integration name is first resolved to its scenario id by scanning every integration scenario.
 * Each branch gathers internal error objects and hands them to the API converter, which yields one
 * response carrying offset, page size, total and the converted errors. An unknown type value or an
 * unknown integration name ends the request with a validation failure.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.http.error.RestErrorResponse;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.internal.services.rest.ActivityWebService;
import com.selvovo.internal.services.rest.ApplicationErrorWebService;
import com.selvovo.internal.services.rest.converters.RestApiApplicationErrorConverter;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.RestActivityPage;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.RestApplicationErrors;
import com.selvovo.services.rest.model.api.RestApiApplicationErrors;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under the versioned errors path. The only handler is the GET on the base path, so all
 * filtering arrives as query parameters.
 */
@RestController
@RequestMapping("/api/v1/errors")
public class ApplicationErrorApiWebService {
    @SuppressWarnings("unused")

    private final ApplicationErrorWebService errorWebService;
    private final RestApiApplicationErrorConverter restApiErrorConverter;
    private final ActivityWebService activityWebService;
    /**
     * Defaults are strings because request-parameter annotation defaults must be strings. Spring
     * converts them to the Integer parameters, so a missing offset becomes 0 and a missing
     * pageSize becomes 10.
     */
    private static final String OFFSET_DEFAULT = "0";
    private static final String PAGESIZE_DEFAULT = "10";
    /**
     * Query parameter names, shared between the request-parameter annotations and, for the type
     * parameter, the text of the validation message.
     */
    private static final String FILTER_TEXT = "filterText";
    private static final String ERROR_IMPACTS = "errorImpacts";
    private static final String FILTER_BY_IGNORED = "filterByIgnored";
    private static final String AFFECTS_ALL_INTEGRATIONS = "affectsAllIntegrations";
    private static final String TYPE_PARAMETER = "type";
    private static final String OFFSET_PARAMETER = "offset";
    private static final String PAGESIZE_PARAMETER = "pageSize";
    private static final String FILTER_TIME_START_PARAMETER = "activityTimeStart";
    private static final String FILTER_TIME_END_PARAMETER = "activityTimeEndExclusive";
    private static final String FILTER_INTEGRATION_STATE_PARAMETER = "integrationState";
    private static final String FILTER_MAX_AGE_VALUE = "maxAge";
    private static final String FILTER_INTEGRATION_SCENARIO_NAME_PARAMETER = "integrationScenarioName";
    /**
     * Used only to translate an integration name into a scenario id.
     */
    private final IntegrationScenarioService integrationScenarioService;

    @Inject
    ApplicationErrorApiWebService(ApplicationErrorWebService errorWebService,
            RestApiApplicationErrorConverter restApiErrorConverter, ActivityWebService activityWebService,
            IntegrationScenarioService integrationScenarioService) {
        this.errorWebService = errorWebService;
        this.restApiErrorConverter = restApiErrorConverter;
        this.activityWebService = activityWebService;
        this.integrationScenarioService = integrationScenarioService;
    }

    /**
     * The accepted values of the type parameter. listErrors compares the raw string against each
     * name exactly, so a value such as lowercase issues matches none of them and is rejected.
     */
    private enum ErrorType {
        ISSUES,
        ERRORS,
        ALL;
    }

    /**
     * Parameters without a default arrive as null when absent, and the two listing helpers forward
     * them unchanged; only offset, pageSize and type get defaults. The error impacts, affects-all
     * and ignored filters reach only the issue source. The date, age and state filters reach only
     * the activity source. The integration and text filters go to both helpers.
     */
    @GetMapping
    @Operation(
            summary = "Lists issues and errors in the Tasktop application using a paged response model. "
                    + "Callers may specify different parameters to filter issues or errors or limit the response size. "
                    + "Callers may specify a filter to limit the listed errors."
    )
    @ApiResponse(
            responseCode = "400",
            description = "Produced if the request is invalid.",
            content = @Content(schema = @Schema(implementation = RestErrorResponse.class))
    )
    public RestApiApplicationErrors listErrors(

            @Parameter(
                    description = "The offset, which indicates the index of the first error."
                            + "  Offsets are 0-based." +
                            " The specified offset is used as an index into the errors on the server, "
                            + "where 0 indicates the first error, 1 indicates the second error and so on."
                            + " If the specified offset is larger than the total number of errors in the system, "
                            + "the provided response will contain no errors."
            )
            @RequestParam(
                    name = OFFSET_PARAMETER,
                    required = false,
                    defaultValue = OFFSET_DEFAULT
            ) Integer offset,

            @Parameter(
                    description = "The page size,"
                            + " which indicates the maximum number of errors to include in the response. "
                            + "The provided value must be greater than 0."
            )
            @RequestParam(
                    name = PAGESIZE_PARAMETER,
                    required = false,
                    defaultValue = PAGESIZE_DEFAULT
            ) Integer pageSize,

            @Parameter(
                    description = "The case-sensitive,"
                            + " URL encoded name of an integration. If specified,"
                            + " only errors related to the given integration are included in the response."
            )
            @RequestParam(
                    name = FILTER_INTEGRATION_SCENARIO_NAME_PARAMETER,
                    required = false
            ) String integrationScenarioName,

            @Parameter(
                    description = "The text of the filter, "
                            + "which indicates the keyword of the filter. This text may be anything related to the activity. "
                            + "The default value is \"\"."
            )
            @RequestParam(
                    name = FILTER_TEXT,
                    required = false
            ) String filterText,

            @Parameter(
                    description = "An indication of the impact of issues on processing services. The default value is []. "
                            + "It may contain a list of issues in service. These issues may be “UNKNOWN,” “BLOCKS_SERVICES,” “SUSPENDS_SERVICES,” "
                            + "or “LIMIT_FUNCTIONALITY.” "
                            + "UNKNOWN indicates that the impact of an error is not known. "
                            + "BLOCKS_SERVICES indicates that services are potentially blocked. "
                            + "SUSPENDS_SERVICES indicates that services may be temporarily suspended. "
                            + "LIMIT_FUNCTIONALITY indicates that services may have a functional limitation."
            )
            @RequestParam(
                    name = ERROR_IMPACTS,
                    required = false
            ) List<String> errorImpacts,

            @Parameter(
                    description = "A variable used to indicate the issue impact. Values include “null,” “true,” and “false.”"
                            + " The default value is null. True indicates all blocked integrations, and False indicates one or more affected integrations."
            )
            @RequestParam(
                    name = AFFECTS_ALL_INTEGRATIONS,
                    required = false
            ) @Nullable Boolean affectsAllIntegrations,

            @Parameter(
                    description = "The type of application errors in Hub. The issue type should be \"ISSUES.\" "
                            + "The error type should be \"ERRORS.\" "
                            + "The default value contains both types, which will include all application errors."
            )
            @RequestParam(
                    name = TYPE_PARAMETER,
                    required = false,
                    defaultValue = "ALL"
            ) String typeString,

            @Parameter(
                    description = "A variable used to indicate if an error should be filtered by ignored activity errors. "
                            + "The default value is false; if this parameter is true, "
                            + "the issues related to ignored activity errors will be filtered out."
            )
            @RequestParam(
                    name = FILTER_BY_IGNORED,
                    required = false
            ) boolean filterByErrorEventFilters,

            @Parameter(
                    description = "The start time of the filter," +
                            " which indicates the start date of the activity that can be filtered in. " +
                            "The format should be YYYY-MM-DD. The default value is null."
            )
            @RequestParam(name = FILTER_TIME_START_PARAMETER, required = false) String filterTimeStart,

            @Parameter(
                    description = "The end time of the filter, "
                            + "which indicates the end date of the activity that can be filtered in. "
                            + "The format should be YYYY-MM-DD. The default value is null."
            )
            @RequestParam(name = FILTER_TIME_END_PARAMETER, required = false) String filterTimeEnd,

            @Parameter(
                    description = "The max age of a filter, "
                            + "which indicates the last ‘X’ days of activity that can match the filter. "
                            + "The range may be from 1 to 999. The default value is null."
            )
            @RequestParam(
                    name = FILTER_MAX_AGE_VALUE,
                    required = false
            ) String filterMaxAgeValue,

            @Parameter(
                    description = "A filter used to indicate the status of an integration. "
                            + "These states may be \"disabled,\" or \"enabled.\" "
                            + "Disabled refers to stopped integrations. Enabled refers to running integrations."
            )
            @RequestParam(
                    name = FILTER_INTEGRATION_STATE_PARAMETER,
                    required = false
            ) String filterIntegrationState
    ) throws ValidationException {
        // Issue-only branch. The response echoes the offset, page size and total reported by the
        // issue result rather than the request values.
        if (ErrorType.ISSUES.name().equals(typeString)) {
            RestApplicationErrors applicationErrors =
                    listIssues(offset, pageSize, getIntegrationScenarioId(integrationScenarioName), filterText,
                            errorImpacts, affectsAllIntegrations, filterByErrorEventFilters);
            return transformApplicationErrors(applicationErrors.getOffset(),
                    applicationErrors.getPageSize(),
                    applicationErrors.getTotal(),
                    applicationErrors.getErrors());
        } else if (ErrorType.ERRORS.name().equals(typeString)) {
            // Activity-only branch. getErrors drops entries without an error, so a page can hold
            // fewer than pageSize errors even when more exist. The reported total is the activity
            // page's total, and offset and page size are echoed from the request.
            RestActivityPage activityPage =
                    listActivityErrors(offset, pageSize, getIntegrationScenarioId(integrationScenarioName), filterText,
                            filterTimeStart, filterTimeEnd, filterMaxAgeValue, filterIntegrationState);
            List<RestApplicationError> restApplicationErrors =
                    getErrors(activityPage)
                            .collect(Collectors.toList());
            return transformApplicationErrors(offset, pageSize, activityPage.getTotal(), restApplicationErrors);
        } else if (ErrorType.ALL.name().equals(typeString)) {
            // Resolved once here because both sources are queried with the same id. An unknown
            // name throws before either source is called.
            String integrationScenarioId = getIntegrationScenarioId(integrationScenarioName);
            RestApplicationErrors issues =
                    listIssues(offset, pageSize, integrationScenarioId, filterText,
                            errorImpacts, affectsAllIntegrations, filterByErrorEventFilters);
            // Issues and activity errors are treated as one sequence, with all issues first. The
            // activity offset skips past the issue count, and the activity page fills what the
            // issue page left. For example, 3 issues in total with offset 0 and pageSize 10, all 3
            // returned, give activityOffset max(0, 0-3)=0 and activityPageSize max(1, 10-3)=7;
            // with offset 12 instead, activityOffset is 12-3=9.
            int issuesInPage = issues.getErrors().size();
            int activityOffset = Math.max(0, offset - issues.getTotal());
            // The floor of 1 means at least one activity entry is requested even when issues
            // already fill the page. For example, 10 issues returned with pageSize 10 still ask
            // for one entry, and the limit below drops it.
            int activityPageSize = Math.max(1, pageSize - issuesInPage);
            RestActivityPage activityPage =
                    listActivityErrors(activityOffset, activityPageSize, integrationScenarioId, filterText,
                            filterTimeStart, filterTimeEnd, filterMaxAgeValue, filterIntegrationState);
            Stream<RestApplicationError> activityErrors = getErrors(activityPage);
            // Concatenation keeps issues ahead of activity errors, and limit(pageSize) caps the
            // merged page. The total adds both sources' totals. Because activities without errors
            // are filtered out, the page may still be shorter than pageSize.
            List<RestApplicationError> issuesAndErrors =
                    Streams.concat(issues.getErrors().stream(), activityErrors)
                            .limit(pageSize)
                            .collect(Collectors.toList());
            return transformApplicationErrors(offset, pageSize, issues.getTotal() + activityPage.getTotal(),
                    issuesAndErrors);
        }

        // Reached for any type value outside the three names, including those names in another
        // letter case. The message lists the accepted values.
        ValidationStatus status = new ValidationStatus();
        status.addError("The parameter \"" + TYPE_PARAMETER + "\" should be either \"" + ErrorType.ALL.name()
                + "\", \"" + ErrorType.ISSUES.name() + "\" or \"" + ErrorType.ERRORS.name() + "\".");
        throw new ValidationException(status);
    }

    /**
     * Fixes the literal arguments "errors" and "Inclusive" and forwards paging and filters
     * positionally, so their order must match the activity service's list signature.
     */
    private RestActivityPage listActivityErrors(Integer offset, Integer pageSize,
            String integrationScenarioId,
            String filterText, String filterTimeStart, String filterTimeEnd, String filterMaxAgeValue,
            String filterIntegrationState) {
        return activityWebService.list(offset,
                pageSize,
                "errors",
                integrationScenarioId,
                filterText,
                "Inclusive",
                filterTimeStart,
                filterTimeEnd,
                filterMaxAgeValue,
                filterIntegrationState
        );
    }

    /**
     * Always asks the error service for the ISSUES type. The five trailing nulls leave that
     * service's remaining filters unset, and this endpoint's date, age and state filters are not
     * passed to it.
     */
    private RestApplicationErrors listIssues(Integer offset, Integer pageSize,
            String integrationScenarioId, String filterText,
            List<String> errorImpacts,
            @Nullable Boolean affectsAllIntegrations,
            boolean filterByErrorEventFilters) {
        return errorWebService.listErrors(
                offset,
                pageSize,
                integrationScenarioId,
                filterText,
                errorImpacts,
                affectsAllIntegrations,
                ApplicationErrorWebService.Type.ISSUES,
                filterByErrorEventFilters,
                null, null, null, null, null
        );
    }

    /**
     * Maps each activity on the page to its error, drops activities that have none, and keeps page
     * order. The returned stream is lazy and can be consumed only once.
     */
    private Stream<RestApplicationError> getErrors(RestActivityPage activityPage) {
        return activityPage.getActivity()
                .stream()
                .map(RestActivity::getError)
                .filter(Objects::nonNull);
    }

    /**
     * A null or empty name skips the lookup and yields an empty id. Any other name must match a
     * scenario, or the lookup throws.
     */
    private String getIntegrationScenarioId(String integrationScenarioName) {
        return Optional.ofNullable(Strings.emptyToNull(integrationScenarioName))
                .map(this::getIntegrationScenarioByName)
                .map(IntegrationScenario::getId)
                .orElse("");
    }

    /**
     * Scans every scenario using exact, case-sensitive name equality; with duplicate names,
     * findAny may return any match. The exception supplied to orElseThrow carries the message with
     * {0} replaced by the requested name.
     */
    private IntegrationScenario getIntegrationScenarioByName(String integrationScenarioName) {
        return integrationScenarioService.list().stream()
                .filter(i -> integrationScenarioName.equals(i.getName()))
                .findAny()
                .orElseThrow(
                        () -> ValidationStatus.builder().add("Unknown integration \"{0}.\"",
                                integrationScenarioName).toException());
    }

    /**
     * Converts each internal error to its API form in order, passing offset, pageSize and total
     * through unchanged to the response.
     */
    private RestApiApplicationErrors transformApplicationErrors(int offset, int pageSize, int total,
            List<RestApplicationError> restApplicationErrors) {
        return new RestApiApplicationErrors(offset, pageSize, total,
                restApplicationErrors.stream()
                        .map(restApiErrorConverter::toApiError)
                        .collect(Collectors.toList()));
    }
}
