/*
 * Adds TestRail-specific headers to each outgoing request before the base processor serializes the
 * payload. The API path sits in the URI query, for example "/api/v2/get_cases/3", so every
 * endpoint check inspects getQuery().
 */
package com.selvovo.connector.gurock.testrail.rest;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Processes requests prior to sending them to the TestRail server.
 */
public class TestRailRequestProcessor extends RequestProcessor {

    public TestRailRequestProcessor(Serializer serializer) {
        super(serializer);
    }

    @Override
    public void process(RestRequest request, @Nullable Object payload) {
        // Attachment uploads keep their own content type. Every other request is marked as JSON.
        if (!request.getURI().getQuery().contains("/api/v2/add_attachment_to_")) {
            request.httpHeader("Content-Type", "application/json");
        }
        String endpoint = request.getURI().getQuery();
        // use the beta API for all paged entity retrieval calls and all case, section or suite modification calls
        if (isPagedEndpoint(endpoint) || isCaseSectionOrSuiteModifyingEndpoint(endpoint)) {
            request.httpHeader("x-api-ident", "beta");
        }
        // Runs last so the headers set above are already on the request when base processing
        // happens.
        super.process(request, payload);
    }

    private boolean isPagedEndpoint(String endpoint) {
        // get_projects takes no id and is matched at the end of the query. The others need the
        // trailing slash, so "/v2/get_results/" does not match "get_results_for_run/5".
        return endpoint.endsWith("/v2/get_projects") || endpoint.contains("/v2/get_attachments_for_case/")
                || endpoint.contains("/v2/get_attachments_for_run/")
                || endpoint.contains("/v2/get_attachments_for_test/") || endpoint.contains("/v2/get_cases/")
                || endpoint.contains("/v2/get_plans/") || endpoint.contains("/v2/get_results/")
                || endpoint.contains("/v2/get_results_for_run/") || endpoint.contains("/v2/get_runs/")
                || endpoint.contains("/v2/get_sections/") || endpoint.contains("/v2/get_shared_steps/")
                || endpoint.contains("/v2/get_tests/");
    }

    @VisibleForTesting
    boolean isCaseSectionOrSuiteModifyingEndpoint(String endpoint) {
        // The trailing slash means each endpoint matches only when followed by an id. For example,
        // "/api/v2/add_section/7" matches.
        return endpoint.contains("/v2/add_case/") || endpoint.contains("/v2/add_result/")
                || endpoint.contains("/v2/add_section/") || endpoint.contains("/v2/update_section/")
                || endpoint.contains("/v2/add_suite/") || endpoint.contains("/v2/update_suite/");
    }
}
