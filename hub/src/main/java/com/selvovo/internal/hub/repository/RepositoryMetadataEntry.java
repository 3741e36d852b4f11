/*
 * Immutable holder that pairs a repository's metadata with its label and connector kind. The
 * metadata zip contributor serializes it reflectively with Gson, so these field names become the
 * JSON keys.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.types.RepositoryMetadata;

import org.eclipse.jdt.annotation.Nullable;

public class RepositoryMetadataEntry {
    /**
     * May be null. The Gson instance that writes this class is not built with serializeNulls, so a
     * null label is left out of the JSON.
     */
    @Nullable
    private final String repositoryLabel;
    private final String connectorKind;
    private final RepositoryMetadata repositoryMetadata;

    public RepositoryMetadataEntry(@Nullable String label, String connectorKind, RepositoryMetadata repositoryMetadata) {
        this.repositoryLabel = label;
        this.connectorKind = connectorKind;
        this.repositoryMetadata = repositoryMetadata;
    }

    @Nullable
    public String getRepositoryLabel() {
        return repositoryLabel;
    }

    public String getConnectorKind() {
        return connectorKind;
    }

    public RepositoryMetadata getRepositoryMetadata() {
        return repositoryMetadata;
    }

}
