/*
 * javax.inject Provider that yields the repository-handle serializer by calling its create factory
 * on every get call, holding no state of its own.
 */
package com.selvovo.internal.services.serialization;

import com.selvovo.artifacts.serialization.ArtifactRepositoryHandleSerializer;

import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactRepositoryHandleSerializerProvider implements Provider<ArtifactRepositoryHandleSerializer> {

    @Override
    public ArtifactRepositoryHandleSerializer get() {
        return ArtifactRepositoryHandleSerializer.create();
    }

}
