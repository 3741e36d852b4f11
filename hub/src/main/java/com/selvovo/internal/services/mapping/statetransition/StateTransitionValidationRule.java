/*
 * Base class for validation rules on a repository collection's state transitions. validate loads
 * the artifact model named by the collection, hands the collection and the model to the subclass's
 * collectErrors, and copies each returned error with a participant context built from the
 * collection and the model. Collections without an artifact model id produce no errors, and
 * collectErrors is not called for them. Subclasses also get the collection's state-transition
 * configurations and a context listing its model mappings.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;

import java.util.List;
import java.util.stream.Stream;

public abstract class StateTransitionValidationRule extends ValidationRule<RepositoryCollection> {

    /**
     * Loads the artifact model by the collection's model id before errors are collected.
     */
    private final ArtifactModelService artifactModelService;
    private final RepositoryCollectionStateTransitionConfigurationsProvider transitionModelProvider;
    private final HubContextService contextService;
    private final ArtifactAndModelMappingService mappingModelService;

    protected StateTransitionValidationRule(ArtifactModelService artifactModelService,
            RepositoryCollectionStateTransitionConfigurationsProvider transitionModelProvider,
            HubContextService contextService, ArtifactAndModelMappingService mappingModelService) {
        this.artifactModelService = artifactModelService;
        this.transitionModelProvider = transitionModelProvider;
        this.contextService = contextService;
        this.mappingModelService = mappingModelService;
    }

    @Override
    public final List<ApplicationError> validate(RepositoryCollection repositoryCollection) {
        // A null collection fails fast with a NullPointerException carrying this message.
        Preconditions.checkNotNull(repositoryCollection, "Must provide a repositoryCollection");

        String artifactModelId = repositoryCollection.getArtifactModelId();
        // A collection with no artifact model id has nothing to check against, so an empty
        // immutable list is returned.
        if (artifactModelId != null) {
            return validateTransitionConfigurations(repositoryCollection, artifactModelId);
        }
        return ImmutableList.of();
    }

    /**
     * 
     * @param repositoryCollection
     *            The repository collection which contains the artifacts with the state that we're
     *            validating
     * @param artifactModel
     *            The artifact model associated with the collection
     * @return a stream of the application errors that will be collected for the check
     */
    protected abstract Stream<ApplicationError> collectErrors(RepositoryCollection repositoryCollection,
            ArtifactModel artifactModel);

    protected Stream<StateTransitionConfiguration> retrieveStateTransitionConfigurations(
            RepositoryCollection collection) {
        // Returns a new stream on each call, so a subclass can count the configurations and later
        // search them again.
        return transitionModelProvider.getStateTransitionConfigurations(collection).stream();
    }

    protected HubContext contextWithModelMappings(RepositoryCollection collection) {
        // Keeps mappings from the service's full list whose id appears in either the collection's
        // from-model ids or its to-model ids. A mapping found in both lists is still kept only
        // once.
        Object[] mappings = mappingModelService.list().stream()
                .filter(mapping -> collection.getMappingFromModelIds().contains(mapping.getId())
                        || collection.getMappingToModelIds().contains(mapping.getId()))
                .toArray();

        // The array is passed as the varargs parameter, so each mapping becomes a separate
        // participant.
        return createContext(mappings);
    }

    private List<ApplicationError> validateTransitionConfigurations(RepositoryCollection repositoryCollection,
            String collectionModelId) {
        ArtifactModel artifactModel = artifactModelService.retrieve(collectionModelId);
        HubContext participantContext = createContext(repositoryCollection, artifactModel);
        // Errors are copied rather than changed, so the participant context is added to the copy.
        // The result is an immutable list.
        return collectErrors(repositoryCollection, artifactModel)
                .map(error -> error.copy().participantContext(participantContext).create())
                .collect(ImmutableList.toImmutableList());
    }

    private HubContext createContext(Object... participants) {
        return contextService.create(participants);
    }
}
