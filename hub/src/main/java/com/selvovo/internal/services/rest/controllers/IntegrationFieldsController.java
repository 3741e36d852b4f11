/*
 * Prepares the REST form of an integration so that configured standard fields are synchronised
 * between repository collections. For each standard field, the collections at either end of a pair
 * whose field flow for that field's type is ALWAYS are configured through the repository
 * collection controller. Afterwards the pair's matching flow is normalised. If both sides have the
 * artifact model and mappings, the flow's field id is replaced with the schema field's identity
 * from the source collection. If not, the flow is removed from the pair. Collection pairs are
 * changed in place.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.services.rest.model.RestCollectionPair;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestFieldFlow;
import com.selvovo.services.rest.model.RestIntegration;
import com.selvovo.services.rest.model.RestIntegrationScenario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationFieldsController {

    private final CollectionService collectionService;
    private final ValueTypeService typeService;
    private final IntegrationModelFieldConfigurations integrationModelFieldConfigurations;
    private final RepositoryCollectionFieldsController repositoryCollectionFieldsController;

    @Inject
    IntegrationFieldsController(
            CollectionService collectionService,
            ValueTypeService typeService,
            IntegrationModelFieldConfigurations integrationModelFieldConfigurations,
            RepositoryCollectionFieldsController repositoryCollectionFieldsController) {
        this.collectionService = collectionService;
        this.typeService = typeService;
        this.integrationModelFieldConfigurations = integrationModelFieldConfigurations;
        this.repositoryCollectionFieldsController = repositoryCollectionFieldsController;
    }

    /**
     * A scenario whose integrations list is null is left unchanged.
     */
    public void enableFieldSynchronizationConfiguration(RestIntegrationScenario integrationScenario) {
        List<RestIntegration> integrations = integrationScenario.getIntegrations();
        if (integrations != null) {
            integrations.forEach(this::enableFieldSynchronizationConfiguration);
        }
    }

    /**
     * Eligible pairs are computed once and reused for every standard field. Enabling runs before
     * normalising for each field, so the existence check during normalisation sees the state left
     * by the enabling step.
     */
    public void enableFieldSynchronizationConfiguration(RestIntegration integration) {
        List<RestCollectionPair> collectionPairs = eligibleCollectionPairs(integration);
        integrationModelFieldConfigurations.getStandardFieldsToConfigure().forEach(standardField -> {
            enableFieldSynchronizationConfiguration(standardField, collectionPairs);
            collectionPairs.forEach(collectionPair -> normalizeFieldFlows(standardField, collectionPair));
        });
    }

    /**
     * Keeps only pairs where both ends resolve to repository collections; a null pair list gives
     * an empty list, so no work is done.
     */
    private List<RestCollectionPair> eligibleCollectionPairs(RestIntegration integration) {
        if (integration.getCollectionPairs() != null) {
            return integration.getCollectionPairs().stream()
                    .filter(this::betweenRepositoryCollections)
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Each side is looked up in the collection service; a pair with any non-repository side is
     * skipped.
     */
    private boolean betweenRepositoryCollections(RestCollectionPair collectionPair) {
        return retrieveRepositoryCollection(collectionPair.getSourceCollectionId()).isPresent()
                && retrieveRepositoryCollection(collectionPair.getTargetCollectionId()).isPresent();
    }

    /**
     * Source and target ids of all pairs with an ALWAYS flow are merged and de-duplicated before
     * lookup, so a collection shared by two pairs is configured only once per standard field.
     */
    private void enableFieldSynchronizationConfiguration(
            StandardField standardField,
            List<RestCollectionPair> collectionPairs) {
        collectionPairs.stream()
                .filter(collectionPair -> hasActiveFlow(standardField, collectionPair))
                .flatMap(collectionPair -> Stream.of(
                        collectionPair.getSourceCollectionId(),
                        collectionPair.getTargetCollectionId()))
                .distinct()
                .map(this::retrieveRepositoryCollection)
                .flatMap(Optional::stream)
                .forEach(collection -> {
                    repositoryCollectionFieldsController.enableFieldSynchronizationConfiguration(
                            standardField, collection);
                });
    }

    /**
     * False when the pair has no flow for the field's type name, or when that flow is anything
     * other than ALWAYS.
     */
    private boolean hasActiveFlow(StandardField standardField, RestCollectionPair collectionPair) {
        return findTypeFieldFlow(collectionPair, getFieldTypeName(standardField))
                .map(this::isFlowing)
                .orElse(false);
    }

    private boolean isFlowing(RestFieldFlow flow) {
        return flow.getFlow() == RestFieldFlow.Flow.ALWAYS;
    }

    /**
     * Derives the type name by building a throwaway field whose id is the standard field's own
     * identity and asking the type service for its type; the id chosen has no effect on where the
     * field is stored.
     */
    private String getFieldTypeName(StandardField standardField) {
        return typeService.getTypeName(
                integrationModelFieldConfigurations.createField(standardField, standardField.getIdentity()));
    }

    /**
     * A null flow list gives empty; otherwise the first flow whose field type equals the type
     * name, so any later flows for the same type are ignored.
     */
    private Optional<RestFieldFlow> findTypeFieldFlow(RestCollectionPair restCollectionPair, String typeName) {
        return Optional.ofNullable(restCollectionPair.getFieldFlow())
                .flatMap(ff -> ff.stream()
                        .filter(isTypeFieldFlow(typeName))
                        .findFirst());
    }

    /**
     * Flows without a field descriptor never match.
     */
    private Predicate<RestFieldFlow> isTypeFieldFlow(String typeName) {
        return fieldFlow -> {
            RestFieldDescriptor field = fieldFlow.getField();
            return field != null && typeName.equals(field.getType());
        };
    }

    /**
     * Any collection that is not a repository collection gives empty, which callers treat as not
     * eligible.
     */
    private Optional<RepositoryCollection> retrieveRepositoryCollection(String collectionId) {
        Collection collection = collectionService.retrieve(collectionId);
        if (collection instanceof RepositoryCollection) {
            return Optional.of((RepositoryCollection) collection);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Only the first flow of the field's type is considered. If both collections have the model
     * and mappings, its id is rewritten; otherwise it is dropped from the pair.
     */
    private void normalizeFieldFlows(StandardField standardField, RestCollectionPair restCollectionPair) {
        findTypeFieldFlow(restCollectionPair, getFieldTypeName(standardField))
                .ifPresent((fieldFlow) -> {
                    if (artifactModelAndMappingsExist(standardField, restCollectionPair)) {
                        normalizeFieldId(restCollectionPair, standardField, fieldFlow);
                    } else {
                        // The flow list is copied before the removal and then set back on the
                        // pair. remove drops the first element equal to this flow.
                        List<RestFieldFlow> fieldFlows = new ArrayList<>(restCollectionPair.getFieldFlow());
                        fieldFlows.remove(fieldFlow);
                        restCollectionPair.setFieldFlow(fieldFlows);
                    }
                });
    }

    /**
     * Both sides must pass; a side that is not a repository collection counts as missing.
     */
    private boolean artifactModelAndMappingsExist(StandardField standardField, RestCollectionPair collectionPair) {
        return artifactModelAndMappingsExist(standardField, collectionPair.getSourceCollectionId())
                && artifactModelAndMappingsExist(standardField, collectionPair.getTargetCollectionId());
    }

    private boolean artifactModelAndMappingsExist(StandardField standardField, String collectionId) {
        return retrieveRepositoryCollection(collectionId)
                .map(c -> repositoryCollectionFieldsController
                    .artifactModelAndMappingsExist(standardField, c))
                .orElse(false);
    }

    /**
     * The id comes only from the source collection's artifact model; the target is not consulted.
     * getFieldChecked takes the field from the schema, and if the source is not a repository
     * collection the flow's id stays as it was.
     */
    private void normalizeFieldId(
            RestCollectionPair collectionPair,
            StandardField standardField,
            RestFieldFlow fieldFlow) {
        String collectionId = collectionPair.getSourceCollectionId();
        retrieveRepositoryCollection(collectionId)
                    .map(
                            collection -> repositoryCollectionFieldsController
                                    .determineArtifactModel(standardField, collection))
                    .map(ArtifactModel::getArtifactSchemaModel)
                    .map(EntitySchemaModel::getSchema)
                    .map(schema -> schema.getFieldChecked(standardField))
                    .map(Field::getIdentity)
                    .ifPresent(id -> fieldFlow.getField().setId(id));
    }
}
