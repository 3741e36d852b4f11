/*
 * Pairs a repository handle with the entity used as a search definition, and serves as the key for
 * scoped search results. Equality does not use the entity's own equals. It compares the repository
 * handle plus a map of the entity's non-empty attributes, rebuilt on every hashCode and equals
 * call, so two distinct entities carrying the same non-empty values give equal scopes.
 */
package com.selvovo.hub.referenced.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A scoping of the {@link ArtifactRepositoryHandle artifact repository} and the {@link Entity entity} to which a
 * search result applies.
 * 
 */

public class ArtifactSearchResultScope {

    public static ArtifactSearchResultScope of(ArtifactRepositoryHandle artifactRepositoryHandle, Entity searchEntity) {
        // The null checks run inline, so a null argument fails before the constructor is reached.
        return new ArtifactSearchResultScope(
                Preconditions.checkNotNull(artifactRepositoryHandle, "Must provide artifactRepositoryHandle"),
                Preconditions.checkNotNull(searchEntity, "Must provide searchEntity"));
    }

    private final ArtifactRepositoryHandle repositoryHandle;
    private final Entity searchEntity;

    private ArtifactSearchResultScope(
            ArtifactRepositoryHandle artifactRepositoryHandle,
            Entity searchEntity) {
        super();
        this.repositoryHandle = artifactRepositoryHandle;
        this.searchEntity = searchEntity;
    }

    public ArtifactRepositoryHandle repositoryHandle() {
        return repositoryHandle;
    }

    public Entity searchEntity() {
        return searchEntity;
    }

    @Override
    public int hashCode() {
        return Objects.hash(repositoryHandle, searchEntityValues());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof ArtifactSearchResultScope)) {
            return false;
        }
        ArtifactSearchResultScope other = (ArtifactSearchResultScope) obj;
        return Objects.equals(repositoryHandle, other.repositoryHandle)
                && Objects.equals(searchEntityValues(), other.searchEntityValues());
    }

    private Map<Field<?>, Object> searchEntityValues() {
        // Keeps only the fields that hold a non-empty value on the entity. Collectors.toMap throws
        // if a field repeats or maps to null. The map reflects the entity's attributes at the
        // moment of the call.
        return FieldIterable.from(searchEntity)
                .filter(FieldPredicates.not(FieldPredicates.emptyAttributes(searchEntity)))
                .stream()
                .collect(Collectors.toMap(Function.identity(), searchEntity::getAttributeChecked));
    }

}
