package com.selvovo.connector.intland.codebeamer.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerSchemaResponse;

/**
 * Fetches a field's schema from the v1 tracker field endpoint. Both field-options operations use
 * it.
 */
class CodeBeamerOptionsSchemaRetriever {
    /**
     * fieldIdentity is appended to the path as given, and the tracker placeholder is left for the
     * REST client to resolve.
     */
    public CodeBeamerSchemaResponse getSchemaResponse(RestClient restClient, String fieldIdentity) {
        return restClient.doGet(
            "/tracker/{#$tracker:unencoded}/field/" + fieldIdentity, CodeBeamerSchemaResponse.class);
    }
}
