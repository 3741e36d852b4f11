/*
 * Immutable pair of a field id and an artifact repository handle. Lombok generates getters,
 * toString and a constructor that rejects null for either value.
 */
package com.selvovo.hub.gateway.source;

import com.selvovo.artifacts.ArtifactRepositoryHandle;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class ModelFieldRepository {
    @NonNull
    private final String fieldId;
    @NonNull
    private final ArtifactRepositoryHandle repositoryHandle;
}
