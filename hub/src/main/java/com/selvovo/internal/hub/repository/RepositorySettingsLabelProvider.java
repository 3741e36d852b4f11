/*
 * Builds display labels for repository settings by looking up the repository the settings point to
 * and passing it to the artifact repository label provider. If the lookup fails, the label is the
 * settings id. The registry is wrapped in a Provider and is resolved on every label request, not
 * at construction.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.RepositorySettings;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class RepositorySettingsLabelProvider extends LabelProvider {
    private final Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry;
    private final ArtifactRepositoryLabelProvider artifactRepositoryLabelProvider;

    @Inject
    RepositorySettingsLabelProvider(Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry,
            ArtifactRepositoryLabelProvider artifactRepositoryLabelProvider) {
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.artifactRepositoryLabelProvider = artifactRepositoryLabelProvider;
    }

    @Override
    protected String createLabel(Object element) {
        // The cast assumes callers pass only elements for which supportsConfigurationType returned
        // true; any other type throws ClassCastException here.
        RepositorySettings settings = (RepositorySettings) element;
        try {
            ArtifactRepository repository = artifactRepositoryRegistry.get()
                    .retrieve(settings.getRepositoryHandle());
            return artifactRepositoryLabelProvider.getLabel(repository);
        } catch (NotFoundException e) {
            // The settings id keeps settings that point at a missing repository labelled.
            return settings.getId();
        }
    }

    @Override
    public boolean supportsConfigurationType(Class<?> type) {
        return RepositorySettings.class.isAssignableFrom(type);
    }

}
