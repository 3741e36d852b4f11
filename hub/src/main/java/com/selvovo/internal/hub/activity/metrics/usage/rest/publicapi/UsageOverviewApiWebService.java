/*
 * REST endpoint that builds a usage overview on each GET request. The collector gathers domain
 * data for today's date, and the converter turns that data into the RestUsageOverview response.
 * Nothing is cached between requests, so each call collects again.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewCollector;
import com.selvovo.internal.hub.activity.metrics.usage.rest.UsageOverviewConverter;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.time.LocalDate;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/usage-overview")
public class UsageOverviewApiWebService {

    private final UsageOverviewCollector collector;
    private final UsageOverviewConverter converter;

    @Inject
    UsageOverviewApiWebService(UsageOverviewCollector collector, UsageOverviewConverter converter) {
        // checkNotNull makes construction fail with NullPointerException at once if either
        // dependency is missing, rather than failing on the first request.
        this.collector = Preconditions.checkNotNull(collector);
        this.converter = Preconditions.checkNotNull(converter);
    }

    @GetMapping
    @Operation(summary = "Track your Tasktop Integration Hub usage over time. This lists overall usage and usage per integration.")
    @ApiResponse(
            responseCode = "200",
            description = "If the request was successful.")
    public RestUsageOverview listUsageOverview() {
        // LocalDate.now() uses the JVM default time zone, so the date passed to collect follows
        // the server clock. Around midnight, two requests can therefore report different days.
        return converter.toRest(collector.collect(LocalDate.now()));
    }
}
