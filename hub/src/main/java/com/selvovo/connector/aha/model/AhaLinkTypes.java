/*
 * Pairs each link kind with its API id string, returned by getApiId; for example, CONTAINS gives
 * 40.
 */
package com.selvovo.connector.aha.model;

public enum AhaLinkTypes {
    RELATES_TO("10"), DEPENDS_ON("20"), DUPLICATES("30"), CONTAINS("40"), IMPACTS("50"), BLOCKS("60");

    private String apiId;

    private AhaLinkTypes(String apiId) {
        this.apiId = apiId;
    }

    public String getApiId() {
        return this.apiId;
    }
}
