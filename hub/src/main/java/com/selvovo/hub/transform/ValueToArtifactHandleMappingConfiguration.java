/*
 * Configures how string source values map to fixed ArtifactHandle targets, reusing the base class
 * for the ordered mapping list and the copy-unmapped-by-label flag. It adds an optional
 * SearchScope that pairs a list of schema scopes with one repository handle. The scope is held as
 * a nullable field and handed out again as an Optional.
 */
package com.selvovo.hub.transform;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration data used by Value transformation builders that need to create mappings from values to discrete
 * {@link ArtifactHandle}s.
 */
public class ValueToArtifactHandleMappingConfiguration
extends ValueMappingConfiguration<ValueToArtifactHandleMappingConfiguration.ValueToArtifactHandleMapping, String, ArtifactHandle> {
    /**
     * Null when no scope was given; the constructor unwraps the Optional into this field and
     * getSearchScope wraps it back.
     */
    @Nullable
    private final SearchScope searchScope;

    public static class SearchScope {
        @NonNull
        private final List<ArtifactSchemaScope> schemaScopes;
        @NonNull
        private final ArtifactRepositoryHandle repositoryHandle;

        public SearchScope(@NonNull List<ArtifactSchemaScope> schemaScopes,
                @NonNull ArtifactRepositoryHandle repositoryHandle) {
            this.schemaScopes = schemaScopes;
            this.repositoryHandle = repositoryHandle;
        }

        @NonNull
        public List<ArtifactSchemaScope> getSchemaScopes() {
            return schemaScopes;
        }

        @NonNull
        public ArtifactRepositoryHandle getRepositoryHandle() {
            return repositoryHandle;
        }
    }

    public static class ValueToArtifactHandleMapping extends ValueMapping<String, ArtifactHandle> {
        public ValueToArtifactHandleMapping(@Nullable String source, @Nullable ArtifactHandle target) {
            super(source, target);
        }
    }

    public ValueToArtifactHandleMappingConfiguration( List<ValueToArtifactHandleMapping> mappings,
                                                      boolean copyUnmappedByLabel,
                                                      @NonNull Optional<SearchScope> searchScope) {
        super(mappings, copyUnmappedByLabel);
        this.searchScope = searchScope.orElse( null);
    }

    /**
     * Builds a new Optional on each call from the nullable field, so an absent scope comes back as
     * Optional.empty().
     */
    public Optional<SearchScope> getSearchScope() {
        return Optional.ofNullable(searchScope);
    }
}
