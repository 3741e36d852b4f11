/*
 * Carries an artifact handle, an optional artifact value and two optional extras: a logical
 * artifact and a list of process flags.
 */
package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestAssociatedArtifact {

    private final String handle;
    @Nullable
    private final String artifact;

    // optional data points
    @Nullable
    private final String logicalArtifact;
    @Nullable
    private final List<String> processFlags;

    public RestAssociatedArtifact(String handle, @Nullable String artifact) {
        // Short form for callers with no optional data; it leaves logicalArtifact and processFlags
        // null.
        this(handle, artifact, null, null);
    }

    public String getHandle() {
        return handle;
    }

    @Nullable
    public String getArtifact() {
        return artifact;
    }

    @Nullable
    public String getLogicalArtifact() {
        return logicalArtifact;
    }

    @Nullable
    public List<String> getProcessFlags() {
        return processFlags;
    }

    public RestAssociatedArtifact(String handle, @Nullable String artifact, @Nullable String logicalArtifact,
            @Nullable List<String> processFlags) {
        super();
        this.handle = handle;
        this.artifact = artifact;
        this.logicalArtifact = logicalArtifact;
        // The flag list is stored as passed, not copied, so later changes the caller makes show
        // through getProcessFlags.
        this.processFlags = processFlags;
    }

}
