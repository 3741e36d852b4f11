/*
 * Value type pairing a repository handle with the schema scopes to search; Lombok @Data generates
 * a constructor, getters, equals, hashCode and toString over both final fields.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.hub.collection.artifacts.search.SearchScope;

import java.util.List;

import lombok.Data;

@Data
public final class ArtifactSchemaScopeSearchScope implements SearchScope {
	private final ArtifactRepositoryHandle repositoryHandle;
	private final List<ArtifactSchemaScope> artifactSchemaScopes;
}
