/*
 * Immutable options for importing artifact associations: a filename and a flag read through
 * shouldRetrieveMissingState. Neither value is checked, so the filename may be null.
 */
package com.selvovo.services.rest.model;

public class RestArtifactAssociationImportOptions {
    private final boolean retrieveMissingState;
    private final String filename;

    public RestArtifactAssociationImportOptions(boolean retrieveMissingState, String filename) {
        this.retrieveMissingState = retrieveMissingState;
        this.filename = filename;
    }

    public boolean shouldRetrieveMissingState() {
        return retrieveMissingState;
    }

    public String getFilename() {
        return filename;
    }
}
