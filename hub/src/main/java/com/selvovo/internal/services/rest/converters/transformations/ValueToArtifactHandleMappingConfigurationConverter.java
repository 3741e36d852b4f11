/*
 * Converts mappings from labelled values to artifact handles between the REST and service models,
 * including an optional search scope. Mapping targets go through the base-class handle helpers,
 * while the search scope is turned into REST partitions and back through
 * ArtifactSchemaScopeRestPartitionConverter.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.transform.ValueMappingConfiguration;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration.SearchScope;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration.ValueToArtifactHandleMapping;
import com.selvovo.internal.services.rest.converters.ArtifactHandleConverter;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;
import com.selvovo.services.rest.model.RestValueWithLabelToArtifactHandleMappingConfiguration;
import com.selvovo.services.rest.model.RestValueWithLabelToArtifactHandleMappingConfiguration.RestValueWithLabelToArtifactHandleMapping;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ValueToArtifactHandleMappingConfigurationConverter
        extends
        AbstractValueMappingConfigurationConverter<RestValueWithLabelToArtifactHandleMappingConfiguration, ValueToArtifactHandleMappingConfiguration> {

    private final ArtifactSchemaScopeRestPartitionConverter schemaScopeConverter;

    @Inject
    ValueToArtifactHandleMappingConfigurationConverter(ArtifactHandleConverter handleConverter,
            ArtifactSchemaScopeRestPartitionConverter schemaScopeConverter) {
        super(handleConverter);
        this.schemaScopeConverter = schemaScopeConverter;
    }

    /**
     * Each mapping keeps its source value and its order; a null target handle becomes a null link.
     */
    @Override
    RestValueTransformationConfiguration convertToRest(ValueToArtifactHandleMappingConfiguration configuration) {
        List<RestValueWithLabelToArtifactHandleMapping> mappings = configuration
                .getMappings()
                .stream()
                .map(
                        mapping -> new RestValueWithLabelToArtifactHandleMapping(mapping.getSource(), convertToLink(
                                mapping.getTarget()).orElse(null))).collect(Collectors.toList());
        // An absent search scope becomes an empty partition list. A present one is turned into
        // partitions using the scope's own repository handle.
        return new RestValueWithLabelToArtifactHandleMappingConfiguration(mappings,
                configuration.isCopyUnmappedByLabel(), configuration.getSearchScope()
                        .map(s -> schemaScopeConverter.toRestPartitions(s.getSchemaScopes(),
                                s.getRepositoryHandle())).orElseGet(ImmutableList::of));
    }

    /**
     * Two repositories can be involved here. toSchemaScopes resolves partitions against the
     * repository named by the first partition, while the SearchScope and every mapping target use
     * the repositoryHandle passed in.
     */
    @Override
    ValueMappingConfiguration<?, ?, ?> convertToService(
            RestValueWithLabelToArtifactHandleMappingConfiguration configuration,
            ArtifactRepositoryHandle repositoryHandle) {
        // A null partition list, or one whose conversion yields no scopes, leaves the search scope
        // empty rather than holding an empty list.
        Optional<SearchScope> searchScope = Optional.ofNullable(configuration.getSearchPartitions())
                .map(partitions -> schemaScopeConverter.toSchemaScopes(partitions))
                .filter(scopes -> !scopes.isEmpty())
                .map(scopes -> new SearchScope(scopes, repositoryHandle));

        // Null targets pass through as null handles instead of failing, and the
        // copy-unmapped-by-label flag is copied unchanged.
        return new ValueToArtifactHandleMappingConfiguration(configuration
                .getMappings()
                .stream()
                .map(
                        mapping -> new ValueToArtifactHandleMapping(mapping.getSource(), convertToHandle(
                                mapping.getTarget(), repositoryHandle).orElse(null)))
                .collect(Collectors.toList()), configuration.isCopyUnmappedByLabel(), searchScope);
    }
}
