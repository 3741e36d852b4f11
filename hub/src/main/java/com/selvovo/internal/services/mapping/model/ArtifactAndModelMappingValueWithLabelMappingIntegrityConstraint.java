/*
 * Keeps value-with-label option mappings in line when an artifact model's options are renamed. On
 * an update of an ArtifactModel it compares the old and new model through
 * ArtifactModelOptionDelta, and if any field's options changed, it passes each mapping tied to
 * that model id to the updater. The mapping direction comes from whether a repository collection
 * lists the mapping as its to-model mapping, and only the mappings the updater returns count as
 * affected. The preview reads the stored model with the same id as the old version and reports one
 * UPDATE consequence per affected mapping, while entityUpdated uses the supplied original element
 * and writes each affected mapping back by id.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.MappingConfigurationTypeConfiguration;
import com.selvovo.hub.mapping.MappingDirection;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

// integrity constraint for value with label type options - when configured options of a model change names, the
// affected mappings of that model are updated as well.
@Component
class ArtifactAndModelMappingValueWithLabelMappingIntegrityConstraint implements ConfigurationIntegrityConstraint {
    private final ArtifactAndModelMappingValueWithLabelMappingUpdater artifactEntityMappingModelValueWithLabelMappingUpdater;
    private final LabelProvider labelProvider;

    @Inject
    ArtifactAndModelMappingValueWithLabelMappingIntegrityConstraint(
            ArtifactAndModelMappingValueWithLabelMappingUpdater artifactEntityMappingModelValueWithLabelMappingUpdater,
            LabelProvider labelProvider) {
        // Both collaborators are checked for null here, so a missing dependency fails when the
        // constraint is built rather than during a change.
        this.artifactEntityMappingModelValueWithLabelMappingUpdater = Preconditions.checkNotNull(artifactEntityMappingModelValueWithLabelMappingUpdater);
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
    }

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        // no consequences when an entity is deleted
    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        // no consequences when an entity is deleted
        return ImmutableList.of();
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        // Both the new and the original element must be ArtifactModels; for anything else nothing
        // is computed or written.
        if (element instanceof ArtifactModel && originalElement instanceof ArtifactModel) {
            updateAffectedEntityMappingModels(configurationManagementService, (ArtifactModel) element,
                    (ArtifactModel) originalElement)
                            .forEach(entityMapping -> persistEntityMappingModel(configurationManagementService,
                                    entityMapping));
        }
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        if (updatedElement instanceof ArtifactModel) {
            ArtifactModel model = (ArtifactModel) updatedElement;
            // The old version for the delta is the model currently stored under the same id, since
            // the preview receives only the updated element.
            return updateAffectedEntityMappingModels(configurationManagementService, model,
                    retrieveExistingModel(configurationManagementService, model)).stream()
                            .map(this::toConfigurationChangeConsequence)
                            .collect(ImmutableList.toImmutableList());
        }
        return ImmutableList.of();
    }

    private List<ArtifactAndModelMapping> updateAffectedEntityMappingModels(
            ConfigurationManagementService configurationManagementService, ArtifactModel model,
            ArtifactModel existingModel) {
        // The delta is built from the existing model first and the new model second; the updater
        // also receives the new model.
        ArtifactModelOptionDelta optionDelta = new ArtifactModelOptionDelta(existingModel, model);
        // Stopping here when no options changed avoids listing every mapping and, for each one,
        // every collection.
        if (optionDelta.fieldsWithChangedOptions().isEmpty()) {
            return ImmutableList.of();
        }
        // Only mappings whose artifact model id equals the updated model's id are considered, and
        // the direction is worked out separately for each of them.
        return mappingPersistenceService(configurationManagementService).list().stream()
                .filter(entityMapping -> model.getId().equals(entityMapping.getArtifactModelId()))
                .map(entityMapping -> artifactEntityMappingModelValueWithLabelMappingUpdater
                        .updateMappingsForRenamedModelOptionsIfAffected(entityMapping, optionDelta, model,
                                getMappingDirection(configurationManagementService, entityMapping)))
                .flatMap(Optional::stream).collect(Collectors.toList());
    }

    private MappingDirection getMappingDirection(ConfigurationManagementService configurationManagementService,
            ArtifactAndModelMapping entityMapping) {
        // If some repository collection has this mapping's id among its to-model mapping ids, the
        // direction is COLLECTION_TO_MODEL; if none does, including when no collection refers to
        // the mapping at all, it is MODEL_TO_COLLECTION.
        return isMappingToModel(configurationManagementService, entityMapping) ? MappingDirection.COLLECTION_TO_MODEL
                : MappingDirection.MODEL_TO_COLLECTION;
    }

    private boolean isMappingToModel(ConfigurationManagementService configurationManagementService,
            ArtifactAndModelMapping entityMapping) {
        // Each call lists all collections again, and collections that are not
        // RepositoryCollections are skipped.
        return configurationManagementService.getConfigurationPersistenceService(Collection.class).list().stream()
                .anyMatch(collection -> collection instanceof RepositoryCollection
                        && ((RepositoryCollection) collection).getMappingToModelIds().contains(entityMapping.getId()));
    }

    private ArtifactModel retrieveExistingModel(ConfigurationManagementService configurationManagementService,
            ArtifactModel model) {
        // The predicate matches the stored model by id and carries a description such as "Model
        // with id m1".
        ConfigurationKeyPredicate<String, ArtifactModel> predicate = new ConfigurationKeyPredicate<String, ArtifactModel>(
                model.getId(), MessageFormat.format("Model with id {0}", model.getId())) {

            @Override
            protected String getKey(ArtifactModel configuration) {
                return configuration.getId();
            }
        };
        return configurationManagementService.getConfigurationPersistenceService(ArtifactModel.class)
                .retrieve(predicate);
    }

    private ConfigurationPersistenceService<ArtifactAndModelMapping> mappingPersistenceService(
            ConfigurationManagementService configurationManagementService) {
        return configurationManagementService.getConfigurationPersistenceService(ArtifactAndModelMapping.class);
    }

    private void persistEntityMappingModel(ConfigurationManagementService configurationManagementService,
            ArtifactAndModelMapping entityMapping) {
        ConfigurationKeyPredicate<String, ArtifactAndModelMapping> predicate = new ConfigurationKeyPredicate<String, ArtifactAndModelMapping>(
                entityMapping.getId(), MessageFormat.format("Mapping with id {0}", entityMapping.getId())) {

            @Override
            protected String getKey(ArtifactAndModelMapping configuration) {
                return configuration.getId();
            }
        };
        // The updated mapping replaces the stored one that has the same id.
        mappingPersistenceService(configurationManagementService).update(predicate, entityMapping);
    }

    private ConfigurationChangeConsequence toConfigurationChangeConsequence(ArtifactAndModelMapping entityMapping) {
        // The consequence uses the fixed type label for artifact entity mapping models and a fixed
        // message; it does not name which options were renamed.
        return ConfigurationChangeConsequence.createWithMessage(
                entityMapping, MappingConfigurationTypeConfiguration.ARTIFACT_ENTITY_MAPPING_MODEL_TYPE.getTypeLabel(),
                labelProvider.getLabel(entityMapping), EntityAction.UPDATE,
                "Model options have been renamed. Affected option mappings will be updated.");
    }
}
