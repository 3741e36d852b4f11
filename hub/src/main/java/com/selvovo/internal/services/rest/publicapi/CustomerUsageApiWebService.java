/*
 * Exposes the aggregated customer usage as a single GET endpoint under the versioned
 * customer-usage path. It returns the aggregator's list as the response body, without further
 * filtering or paging.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.selvovo.services.rest.model.api.RestApiCustomerUsage;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.List;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/customer-usage")
public class CustomerUsageApiWebService {
    private final CustomerUsageAggregator customerUsageAggregator;

    @Inject
    CustomerUsageApiWebService(CustomerUsageAggregator customerUsageAggregator) {
        this.customerUsageAggregator = customerUsageAggregator;
    }

    /**
     * The documented ascending display-name order holds for named customers only. Entries with a
     * blank display name come last, ordered by their generated identifier, and the whole report is
     * rebuilt on each request.
     */
    @GetMapping
    @Operation(
            summary = "Lists the customer usage in the Tasktop application.")
    @ApiResponse(
            responseCode = "200",
            description = "List of customer usage ascending sorted by displayName.",
            content = @Content(array = @ArraySchema(schema = @Schema(implementation = RestApiCustomerUsage.class))))
    public List<RestApiCustomerUsage> getCustomerUsage() {
        return customerUsageAggregator.getAggregatedCustomerUsage();
    }
}
