/*
 * Resolves the StateTransitionConfiguration objects for a repository collection in two steps. The
 * mapping service first finds the collection's model mapping, and then each id in that mapping is
 * looked up through the state transition configuration service. Both services arrive by
 * constructor injection and are null-checked there.
 */
package com.selvovo.hub.collection.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionStateTransitionConfigurationsProvider {

    private final RepositoryCollectionModelMappingService modelMappingService;
    private final StateTransitionConfigurationService stateTransitionModelService;

    @Inject
    RepositoryCollectionStateTransitionConfigurationsProvider(RepositoryCollectionModelMappingService modelMappingService,
            StateTransitionConfigurationService stateTransitionConfigurationService) {
        this.modelMappingService = checkNotNull(modelMappingService);
        this.stateTransitionModelService = checkNotNull(stateTransitionConfigurationService);
    }

    public List<StateTransitionConfiguration> getStateTransitionConfigurations(RepositoryCollection collection) {

        // With no mapping the stream is empty and an empty list is returned. Otherwise the result
        // follows the mapping's id order with one retrieve call per id, so ids [a, b] give
        // [retrieve(a), retrieve(b)].
        return getModelMapping(collection).map(RepositoryCollectionModelMapping::getStateTransitionConfigurationIds)
                .orElse(ImmutableList.of()).stream().map(stateTransitionModelService::retrieve)
                .collect(Collectors.toList());
    }

    private Optional<RepositoryCollectionModelMapping> getModelMapping(RepositoryCollection collection) {
        return modelMappingService.getModelMapping(collection);
    }

}
