/*
 * Shared base for converters between REST value-mapping configurations (type T) and service
 * value-mapping configurations (type S). It holds one ArtifactHandleConverter, which subclasses
 * reach through the two null-tolerant helpers below.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.transform.ValueMappingConfiguration;
import com.selvovo.internal.services.rest.converters.ArtifactHandleConverter;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

abstract class AbstractValueMappingConfigurationConverter<T extends RestValueTransformationConfiguration, S extends ValueMappingConfiguration<?, ?, ?>> {

    private final ArtifactHandleConverter handleConverter;

    /**
     * Fails fast with a NullPointerException when no handle converter is given, so the helpers
     * never see a null converter.
     */
    protected AbstractValueMappingConfigurationConverter(ArtifactHandleConverter handleConverter) {
        this.handleConverter = Preconditions.checkNotNull(handleConverter);
    }

    abstract ValueMappingConfiguration<?, ?, ?> convertToService(T t, ArtifactRepositoryHandle repositoryHandle);

    abstract RestValueTransformationConfiguration convertToRest(S configuration);

    /**
     * A null handle yields an empty Optional instead of calling the converter; subclasses turn
     * that back into a null link with orElse(null).
     */
    protected Optional<RestEntity> convertToLink(@Nullable ArtifactHandle handle) {
        if (handle != null) {
            return Optional.of(handleConverter.toRestArtifactHandle(handle));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Mirror of convertToLink: a null REST entity gives an empty Optional, otherwise the entity is
     * resolved against the given repository handle.
     */
    protected Optional<ArtifactHandle> convertToHandle(@Nullable RestEntity artifactHandle,
            ArtifactRepositoryHandle repositoryHandle) {
        if (artifactHandle != null) {
            return Optional.of(handleConverter.toArtifactHandle(artifactHandle, repositoryHandle));
        } else {
            return Optional.empty();
        }
    }

}
