/*
 * Adds Salesforce headers to each outgoing REST request, but only while the authentication state
 * provider holds a state. The request processor is built once per configuration by
 * SalesforceRestClientConfigurator and reads the stored token type and token on every request, so
 * a refreshed state takes effect on the next call.
 */
package com.selvovo.connector.salesforce.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.salesforce.repository.SalesforceAuthenticationOperation;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A request processor for Salesforce rest api requests that injects the proper authentication data into http request
 * headers based on the provided authentication state provider
 */
public class SalesforceRequestProcessor extends RequestProcessor {

    private final AuthenticationStateProvider authProvider;

    private static final String AUTH_HEADER_KEY = "Authorization";

    public SalesforceRequestProcessor(AuthenticationStateProvider authProvider) {
        // Gson writes nulls explicitly and uses the same date pattern and dynamic attribute
        // adapter as SalesforceResponseProcessor's deserializer, so dates and dynamic attributes
        // round-trip in one format.
        super(new GsonSerializer(new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())));
        this.authProvider = authProvider;
    }

    @Override
    public void process(RestRequest restRequest, @Nullable Object requestPayload) {

        // With no authentication state, the request goes out with none of the three headers below.
        if (authProvider.hasAuthenticationState()) {
            // Asks Salesforce to return query results in batches of 200 records.
            restRequest.httpHeader("Sforce-Query-Options", "batchSize=200");
            restRequest.httpHeader("Sforce-Auto-Assign", "FALSE");

            AuthenticationState authState = authProvider.get();
            String accessTokenType = authState.get(SalesforceAuthenticationOperation.TOKEN_TYPE_AUTH_STATE_KEY);
            String accessTokenValue = authState.get(SalesforceAuthenticationOperation.TOKEN_AUTH_STATE_KEY);
            // The header joins the two stored values with one space, so token type "Bearer" and
            // token "abc" give "Bearer abc".
            restRequest.httpHeader(AUTH_HEADER_KEY, accessTokenType + " " + accessTokenValue);
        }

    }

}
