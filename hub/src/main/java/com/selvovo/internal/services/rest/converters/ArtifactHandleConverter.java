/*
 * Converts artifact handles to and from the generic REST entity form through the shared
 * EntityMarshaller. Outgoing, the handle is marshalled without options. Incoming, the service for
 * the given repository handle supplies the connector and repository that seed a builder. The
 * marshaller then fills that builder from the entity before the handle is created.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleConverter {
    private final EntityMarshaller entityMarshaler;
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    public ArtifactHandleConverter(EntityMarshaller entityMarshaler, ArtifactServiceLocator artifactServiceLocator) {
        this.entityMarshaler = entityMarshaler;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    public RestEntity toRestArtifactHandle(ArtifactHandle artifactHandle) {
        // Rejects null up front with Guava's NullPointerException and a clear message, before the
        // marshaller sees the handle.
        Preconditions.checkNotNull(artifactHandle, "Must provide an artifact handle");
        return entityMarshaler.toRestEntity(artifactHandle, OptionsStrategy.withoutOptions());
    }

    public ArtifactHandle toArtifactHandle(RestEntity restArtifactHandle, ArtifactRepositoryHandle repositoryHandle) {
        return createHandleBuilder(restArtifactHandle, repositoryHandle).create();
    }

    private ArtifactHandleBuilder createHandleBuilder(RestEntity artifactHandleEntity,
            ArtifactRepositoryHandle repositoryHandle) {
        // The repository handle alone decides which service is used, and so which connector and
        // repository the new handle is built with.
        ArtifactService service = artifactServiceLocator.getArtifactService(repositoryHandle);
        ArtifactHandleBuilder builder = ArtifactHandle.builder(service.getConnector(), service.getRepository());
        // Runs after the builder exists because it fills that builder in place; create() is called
        // only once this method has returned.
        entityMarshaler.marshalToMutableEntity(artifactHandleEntity, builder, service);
        return builder;
    }
}
