/*
 * Immutable holder for the raw Remedy version string and the joined property-name/value text that
 * RemedyMetadataRetriever builds.
 */
package com.selvovo.connector.bmc.remedy.rest.repository;

public class RemedyMetadata {
    private final String version;
    private final String additionalMetadata;

    public RemedyMetadata(String version, String additionalMetadata) {
        this.version = version;
        this.additionalMetadata = additionalMetadata;
    }

    public String getVersion() {
        return version;
    }

    public String getAdditionalMetadata() {
        return additionalMetadata;
    }

}
