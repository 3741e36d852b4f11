/*
 * Validates containment-synchronization integrations by rejecting enabled artifact matching when a
 * collection of the first collection pair maps the parent artifact field through a scripted
 * transformation. Integrations of other styles get no errors. The mappings are inspected only when
 * some collection pair has artifact matching enabled. For each of the pair's source and target
 * collections, both the mapping from the model and the mapping to the model are checked. The
 * offending collections are collected and reported together in one error.
 */
package com.selvovo.internal.hub.sync;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.integration.route.ArtifactMatching;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.internal.hub.scripting.js.transform.ScriptedValueTransformation;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Container Matching is not compatible with scripted parent mapping, so we make sure to check the mapping specifying
 * parent mappings for scriptedness
 */
@Component
class ContainerMatchingValidationRule extends IntegrationValidationRule {
    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;

    @Inject
    ContainerMatchingValidationRule(HubContextService contextService,
            RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService) {
        super(contextService);
        this.repositoryCollectionService = repositoryCollectionService;
        this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        // Any style other than containment synchronization passes without checks.
        if (!SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE
                .equals(integration.getIntegrationStyle())) {
            return ImmutableList.of();
        }

        // A HashSet lists a collection equal to one already added only once, for example when
        // source and target resolve to the same collection.
        Set<RepositoryCollection> collectionsWithScriptedParentMapping = new HashSet<>();

        // containerMatchingIsEnabled is false for an empty pair list, so get(0) below is only
        // reached when at least one pair exists.
        if (containerMatchingIsEnabled(integration)) {
            // Only the first pair's collections are inspected, although matching on any pair
            // enables this branch.
            CollectionPair pair = integration.getCollectionPairs().get(0);

            getCollectionWithScriptedParentMapping(pair.getSourceCollectionId())
                    .ifPresent(collectionsWithScriptedParentMapping::add);
            getCollectionWithScriptedParentMapping(pair.getTargetCollectionId())
                    .ifPresent(collectionsWithScriptedParentMapping::add);
        }

        if (collectionsWithScriptedParentMapping.isEmpty()) {
            return ImmutableList.of();
        } else {
            // All offending collections go into a single error as its arguments.
            return ImmutableList.of(newErrorBuilder(
                    SynchronizationErrorType.ARTIFACT_MATCHING_CANNOT_BE_USED_WITH_SCRIPTED_PARENT_MAPPING,
                    integration, collectionsWithScriptedParentMapping.toArray()).create());
        }
    }

    /**
     * Returns the collection when either mapping direction has a scripted parent mapping,
     * otherwise empty.
     */
    private Optional<RepositoryCollection> getCollectionWithScriptedParentMapping(String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);

        // The model side of a field mapping is its sources for the mapping from the model and its
        // targets for the mapping to the model.
        if (hasParentFieldMappingWithScriptedTransform(
                repositoryCollectionArtifactAndModelMappingService.getMappingFromModel(collection), FieldMapping::getSources)
                || hasParentFieldMappingWithScriptedTransform(
                        repositoryCollectionArtifactAndModelMappingService.getMappingToModel(collection), Mapping::getTargets)) {
            return Optional.of(collection);
        } else {
            return Optional.empty();
        }
    }

    /**
     * An absent mapping counts as false. Otherwise the result is true only if a field mapping
     * whose model fields include the standard parent artifact field has a
     * ScriptedValueTransformation. For example, a parent mapping with a plain transformation next
     * to a scripted summary mapping gives false, because the filter keeps only the parent one.
     */
    private boolean hasParentFieldMappingWithScriptedTransform(Optional<ArtifactAndModelMapping> mapping,
            Function<FieldMapping, List<FieldDescriptor<?>>> getModelFields) {
        if (!mapping.isPresent()) {
            return false;
        }
        return mapping.get().getArtifactMappings().getFieldMappings().stream()
                .filter(m -> getModelFields.apply(m).stream()
                        .anyMatch(FieldDescriptorPredicates.standardField(StandardFields.PARENT_ARTIFACT)))
                .anyMatch(m -> m.getValueTransformation() instanceof ScriptedValueTransformation);
    }

    /**
     * True when some pair has a routing, that routing has artifact matching, and that matching is
     * enabled. Pairs missing either part are skipped.
     */
    private boolean containerMatchingIsEnabled(Integration integration) {
        return integration.getCollectionPairs().stream().map(CollectionPair::getRouting).flatMap(Optional::stream)
                .map(Routing::getArtifactMatching).flatMap(Optional::stream).anyMatch(ArtifactMatching::isEnabled);
    }
}
