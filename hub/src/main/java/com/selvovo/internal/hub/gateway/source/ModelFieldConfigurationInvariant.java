/*
 * Checks a REST collection's relationship-field settings and collects every problem found into one
 * ValidationStatus rather than stopping at the first. With no model id, any modelFieldRepositories
 * entry is an error. With a model, each entry is checked twice: its repository handle must resolve
 * in the registry and have a search definition in that repository's scope, and its field id must
 * exist in the model's schema. The three services are reached through providers and fetched with
 * get() only while validating.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ModelFieldConfigurationInvariant extends ConfigurationInvariant<RestCollection> {
    private final Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry;
    private final Provider<ArtifactLookupService> artifactLookupService;
    private final Provider<ArtifactModelService> artifactModelService;

    @Inject
    ModelFieldConfigurationInvariant(Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry,
            Provider<ArtifactModelService> artifactModelService, Provider<ArtifactLookupService> artifactLookupService) {
        // The assignment runs inside the check, so each field is set and then tested; a null
        // argument makes construction fail with NullPointerException.
        Preconditions.checkNotNull(this.artifactRepositoryRegistry = artifactRepositoryRegistry);
        Preconditions.checkNotNull(this.artifactModelService = artifactModelService);
        Preconditions.checkNotNull(this.artifactLookupService = artifactLookupService);
    }

    @Override
    public ValidationStatus validate(RestCollection collection) {
        ValidationStatus status = new ValidationStatus();
        String artifactModelId = collection.getArtifactModelId();
        // A collection without a model may not configure relationship fields; an empty entry list
        // passes.
        if (artifactModelId == null) {
            if (!collection.getModelFieldRepositories().isEmpty()) {
                status.addError("Can not provide modelFieldRepositories without an associated model", new Field[0]);
            }
        } else {
            // This call is not inside the try below, so a failure retrieving the model escapes
            // validate instead of becoming a status error.
            ArtifactModel model = artifactModelService.get().retrieve(artifactModelId);
            for (ModelFieldRepository modelFieldRepository : collection.getModelFieldRepositories()) {
                try {
                    // An unknown handle throws NotFoundException, which is recorded below with the
                    // exception attached. The loop still goes on to the field check, so one entry
                    // can yield two errors.
                    ArtifactRepository repository = artifactRepositoryRegistry.get().retrieve(
                            modelFieldRepository.getRepositoryHandle());
                    Optional<SearchDefinition> searchDefinition = artifactLookupService.get().getSearchDefinition(
                            SearchScope.inRepository(repository.toHandle()));
                    if (!searchDefinition.isPresent()) {
                        status.addError(
                                MessageFormat
                                        .format("Repository {0} is not supported as the source for Gateway collection relationship fields.",
                                                repository.getLabel()), new Field[0]);
                    }
                } catch (NotFoundException e) {
                    status.addError(MessageFormat.format("Invalid repository handle: {0}",
                            modelFieldRepository.getRepositoryHandle()), e, new Field[0]);
                }
                // Runs whether or not the repository lookup succeeded; a null from
                // getFieldByIdentity means the model's schema has no field with that identity.
                if (model.getArtifactSchemaModel().getSchema().getFieldByIdentity(modelFieldRepository.getFieldId()) == null) {
                    status.addError(MessageFormat.format("Invalid field id: {0}", modelFieldRepository.getFieldId()),
                            new Field[0]);
                }
            }
        }

        return status;
    }

}
