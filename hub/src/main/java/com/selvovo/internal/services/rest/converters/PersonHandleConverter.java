/*
 * Converts between PersonHandle and its generic RestEntity form through the EntityMarshaller. The
 * outbound path marshals the handle without options. The inbound path finds the ArtifactService
 * for the given repository, gets a fresh PersonHandleBuilder from that service, lets the
 * marshaller fill it from the REST entity and then creates the handle. The plain methods map null
 * to null, and the checked variants expect a non-null entity.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import javax.inject.Inject;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Specialized converter service for handling conversion to and from PersonHandle.
 */
@Component
public class PersonHandleConverter {

    /**
     * Does both directions of the mapping: it writes REST entities and fills builders from them.
     */
    private final EntityMarshaller entityMarshaller;
    /**
     * Resolves the ArtifactService for a repository handle, which supplies the builder for inbound
     * conversion.
     */
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    public PersonHandleConverter(EntityMarshaller entityMarshaler, ArtifactServiceLocator artifactServiceLocator) {
        this.entityMarshaller = entityMarshaler;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    @Nullable
    public RestEntity toRest(@Nullable PersonHandle personHandle) {
        if (personHandle != null) {
            return toRestChecked(personHandle);
        }
        return null;
    }

    public RestEntity toRestChecked(@NonNull PersonHandle personHandle) {
        // OptionsStrategy.withoutOptions leaves selectable option lists out of the REST form of a
        // person handle.
        return entityMarshaller.toRestEntity(personHandle, OptionsStrategy.withoutOptions());
    }

    @Nullable
    public PersonHandle toService(@Nullable RestEntity restPersonHandle, ArtifactRepositoryHandle repositoryHandle) {
        if (restPersonHandle != null) {
            return toServiceChecked(restPersonHandle, repositoryHandle);
        }
        return null;
    }

    public PersonHandle toServiceChecked(@NonNull RestEntity restPersonHandle, ArtifactRepositoryHandle repositoryHandle) {
        return createHandle(restPersonHandle, repositoryHandle);
    }

    private PersonHandle createHandle(RestEntity restPersonHandle, ArtifactRepositoryHandle repositoryHandle) {
        // The service comes from the caller's repository handle, so the new handle is built by
        // that repository's own builder.
        ArtifactService service = artifactServiceLocator.getArtifactService(repositoryHandle);
        PersonHandleBuilder builder = service.newPersonHandleBuilder();
        // The marshaller copies the REST fields into the mutable builder and gets the service as
        // well, for any lookups it needs while filling it.
        entityMarshaller.marshalToMutableEntity(restPersonHandle, builder, service);
        return builder.create();
    }

}
