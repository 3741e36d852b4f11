/*
 * Spring configuration that exposes the repository-handle serializer as a bean, taking it from the
 * injected provider component instead of building it here.
 */
package com.selvovo.internal.services.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.serialization.ArtifactRepositoryHandleSerializer;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class ArtifactRepositoryHandleSerializerConfiguration {

    private final ArtifactRepositoryHandleSerializerProvider artifactRepositoryHandleSerializerProvider;

    @Inject
    ArtifactRepositoryHandleSerializerConfiguration(
            ArtifactRepositoryHandleSerializerProvider artifactRepositoryHandleSerializerProvider) {
        // Null-checked so a missing provider fails at construction rather than when the bean is
        // first requested.
        this.artifactRepositoryHandleSerializerProvider = checkNotNull(artifactRepositoryHandleSerializerProvider);
    }

    /**
     * Exposes the {@link ArtifactRepositoryHandleSerializer} obtained from the provider as a Spring bean.
     * 
     * @see ArtifactRepositoryHandleSerializerProvider
     */
    @Bean
    public ArtifactRepositoryHandleSerializer artifactRepositoryHandleSerializer() {
        // With the default singleton scope Spring invokes this once, so the provider's get is
        // called once for this bean.
        return artifactRepositoryHandleSerializerProvider.get();
    }
}
