/*
 * Converts between attribute maps and logical artifacts for REST collections, in both directions.
 * Incoming attributes become a LogicalArtifact through a MapToLogicalArtifactTransformation made
 * for each call, and the artifact is rejected with a ValidationException when its validation
 * reports an error. Outgoing entities are turned into maps by one RestEntityToMapTransformation
 * built in the constructor. For each model field repository of a collection, the outgoing map also
 * gets an example relationship value built from that repository's formatted-ID search definition,
 * which the web service returns as the example payload.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.gateway.rest.transform.MapToLogicalArtifactTransformation;
import com.selvovo.internal.hub.gateway.rest.transform.RestEntityToMapTransformation;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LogicalArtifactConverter {

    private final ArtifactModelService artifactModelService;
    private final ValueTransformationRegistryBuilderFactory registryBuilderFactory;
    private final RestEntityToMapTransformation entityToMapTransformation;
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    LogicalArtifactConverter(ArtifactModelService artifactModelService,
            ValueTransformationRegistryBuilderFactory registryBuilderFactory,
            ArtifactServiceLocator artifactServiceLocator) {
        this.artifactModelService = artifactModelService;
        this.registryBuilderFactory = registryBuilderFactory;
        this.artifactServiceLocator = artifactServiceLocator;

        // Built once and reused by every toMap call; the registry builder factory is handed over
        // through a supplier lambda.
        this.entityToMapTransformation = new RestEntityToMapTransformation(artifactModelService,
                () -> registryBuilderFactory);
    }

    /**
     * artifactModel and artifactAttributes must be non-null, or Guava throws NullPointerException;
     * restCollection is passed on unchecked. The transformation result must also be non-null, and
     * it is validated before being returned, so a caller never gets back an artifact whose
     * validation status is an error.
     */
    public LogicalArtifact createLogicalArtifact(ArtifactModel artifactModel, RestCollection restCollection,
            Map<String, ?> artifactAttributes) throws ValidationException {
        Preconditions.checkNotNull(artifactModel);
        Preconditions.checkNotNull(artifactAttributes);
        // Created anew on each call because it is bound to this call's artifact model and
        // collection.
        MapToLogicalArtifactTransformation transformation = new MapToLogicalArtifactTransformation(artifactModelService,
                restCollection, () -> registryBuilderFactory, artifactModel);
        LogicalArtifact artifact = Preconditions.checkNotNull(transformation.transform(ValueTransformationContext.create(),
                artifactAttributes));

        checkValid(artifact);

        return artifact;
    }

    /**
     * Throws a ValidationException that carries the whole status, and only when isError is true;
     * any other status passes silently.
     */
    private void checkValid(LogicalArtifact artifact) {
        ValidationStatus validationStatus = artifact.validate();
        if (validationStatus.isError()) {
            throw new ValidationException(validationStatus);
        }
    }

    /**
     * Starts from the plain entity map, then for each model field repository overwrites the entry
     * keyed by its field id with an example relationship value. Each field id must resolve to a
     * field in the entity's schema, or checkNotNull throws NullPointerException. A repository
     * whose service has no formatted-ID search type leaves the original entry in place.
     */
    public Map<String, Object> createArtifactAttributes(Entity logicalArtifact, RestCollection restCollection) {
        Map<String, Object> map = toMap(logicalArtifact);
        restCollection.getModelFieldRepositories().stream()
                .forEach(mfr -> populateRelationshipPayload(map, mfr, Preconditions.checkNotNull(logicalArtifact.getSchema()
                        .getFieldByIdentity(mfr.getFieldId()))));
        return map;
    }

    private void populateRelationshipPayload(Map<String, Object> map, ModelFieldRepository mfr, Field<?> field) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(mfr.getRepositoryHandle());
        List<SearchType> searchTypes = artifactService.listSearchTypes();

        Optional<SearchType> searchType = searchTypes.stream()
                .filter(st -> st.getStandardSearchType() == StandardSearchType.FORMATTED_ID).findFirst();

        // Without a formatted-ID search type there is nothing to build an example from, so the map
        // keeps what toMap produced for this field.
        if (!searchType.isPresent()) {
            return;
        }

        SearchDefinition searchDefinition = artifactService.getSearchDefinition(searchType.get());
        // Writes example values into the search definition before it is turned into a map.
        new ExampleEntityPopulator(artifactService).populateFields(searchDefinition);

        // A multi-value field gets a one-element list, so the payload takes the form {fieldId:
        // [{...}]} rather than {fieldId: {...}}.
        if (field.isMultiValue()) {
            map.put(mfr.getFieldId(), ImmutableList.of(toMap(searchDefinition)));
        } else {
            map.put(mfr.getFieldId(), toMap(searchDefinition));
        }
    }

    /**
     * Each call uses a fresh transformation context, and a null result is rejected with
     * NullPointerException.
     */
    private Map<String, Object> toMap(Entity entity) {
        return Preconditions.checkNotNull(entityToMapTransformation.transform(ValueTransformationContext.create(), entity));
    }

}
