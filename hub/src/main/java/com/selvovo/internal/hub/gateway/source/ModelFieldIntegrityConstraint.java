/*
 * Keeps the relationship-field settings of REST collections consistent when artifact models and
 * repositories change. Updating a model drops, from each collection bound to it, entries whose
 * field is gone from the schema or no longer holds artifact links. Deleting a model clears those
 * entries, and deleting a repository drops entries that point at it. Each cascade lists all
 * collections, builds a filtered copy of the entry list and writes a new collection only when the
 * list changed. Before a repository is deleted, the collections it would alter are reported as
 * update consequences.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionService;
import com.selvovo.hub.type.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ModelFieldIntegrityConstraint implements ConfigurationIntegrityConstraint {

    /**
     * Resolved through get() on each cascade, so every pass works on the collection list current
     * at that moment.
     */
    private final Provider<RestCollectionService> restCollectionService;

    @Inject
    ModelFieldIntegrityConstraint(Provider<RestCollectionService> restCollectionService) {
        Preconditions.checkNotNull(this.restCollectionService = restCollectionService);
    }

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
        // Nothing to do here
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        // Only model updates cascade; updates to any other element are ignored.
        if (element instanceof ArtifactModel) {
            cascadeModelUpdate((ArtifactModel) element);
        }
    }

    private void cascadeModelUpdate(ArtifactModel model) {
        for (RestCollection collection : restCollectionService.get().list()) {
            // Compared as model.getId().equals(...), so a collection with no model id never
            // matches.
            if (model.getId().equals(collection.getArtifactModelId())) {
                cascadeModelUpdateToCollection(model, collection);
            }
        }
    }

    private void cascadeModelUpdateToCollection(ArtifactModel model, RestCollection collection) {
        List<ModelFieldRepository> modelFieldRepositories = collection.getModelFieldRepositories();
        // Entries are removed from this copy while the original is iterated, so the list being
        // looped over is never modified. List.remove(Object) drops the first equal element, and
        // each duplicate entry triggers its own removal, so duplicates all go.
        List<ModelFieldRepository> updatedModelFieldRepositories = new ArrayList<>(modelFieldRepositories);
        Schema modelSchema = model.getArtifactSchemaModel().getSchema();
        for (ModelFieldRepository modelFieldRepository : modelFieldRepositories) {
            Field<?> fieldInModel = modelSchema.getFieldByIdentity(modelFieldRepository.getFieldId());
            // Example: entries for fields A (single artifact link), B (no longer in the schema)
            // and C (string) leave only A, and the collection is rewritten with that one entry.
            if (fieldInModel == null || !isRelationshipType(fieldInModel)) {
                updatedModelFieldRepositories.remove(modelFieldRepository);
            }
        }
        // Lists are compared by element and order; when nothing was removed, no update is issued.
        if (!modelFieldRepositories.equals(updatedModelFieldRepositories)) {
            restCollectionService
                    .get()
                    .update(collection.copy().modelFieldRepositories(updatedModelFieldRepositories).create());
        }
    }

    private boolean isRelationshipType(Field<?> fieldInModel) {
        // A field counts as a relationship if its value type equals either the single-value or the
        // multi-value ArtifactLink type.
        ValueType<?> fieldValueType = ValueType.create(fieldInModel);
        return ValueType.create(ArtifactLink.class).equals(fieldValueType)
                || ValueType.createMultiValueType(ArtifactLink.class).equals(fieldValueType);
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        // Model deletion empties the entries of matching collections, and repository deletion
        // removes only entries referring to that repository; other elements are ignored.
        if (element instanceof ArtifactModel) {
            cascadeModelDeletion((ArtifactModel) element);
        } else if (element instanceof ArtifactRepository) {
            cascadeRepositoryDeletion((ArtifactRepository) element);
        }
    }

    private void cascadeModelDeletion(ArtifactModel model) {
        // only the relationship field configuration is cleared; the collection itself is kept
        for (RestCollection collection : restCollectionService.get().list()) {
            if (model.getId().equals(collection.getArtifactModelId())) {
                List<ModelFieldRepository> modelFieldRepositories = collection.getModelFieldRepositories();
                // Skips collections that already have no entries, so no needless update is
                // written.
                if (!modelFieldRepositories.isEmpty()) {
                    restCollectionService.get().update(
                            collection.copy().modelFieldRepositories(Collections.emptyList()).create());
                }
            }
        }
    }

    private void cascadeRepositoryDeletion(ArtifactRepository repository) {
        for (RestCollection collection : restCollectionService.get().list()) {
            List<ModelFieldRepository> modelFieldRepositories = collection.getModelFieldRepositories();
            List<ModelFieldRepository> updatedModelFieldRepositories = new ArrayList<>(modelFieldRepositories);
            for (ModelFieldRepository modelFieldRepository : modelFieldRepositories) {
                // Handles are compared with equals against repository.toHandle(), which is
                // computed again for each entry.
                if (modelFieldRepository.getRepositoryHandle().equals(repository.toHandle())) {
                    updatedModelFieldRepositories.remove(modelFieldRepository);
                }
            }
            if (!modelFieldRepositories.equals(updatedModelFieldRepositories)) {
                restCollectionService
                        .get()
                        .update(collection.copy().modelFieldRepositories(updatedModelFieldRepositories).create());
            }

        }

    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        List<ConfigurationChangeConsequence> consequences = new ArrayList<>();
        // Only repository deletion reports consequences here; deleting a model yields an empty
        // list.
        if (element instanceof ArtifactRepository) {
            consequences.addAll(addRepositoryDeleteConsequences((ArtifactRepository) element));
        }
        return consequences;
    }

    private List<ConfigurationChangeConsequence> addRepositoryDeleteConsequences(ArtifactRepository repository) {

        // Produces one UPDATE consequence per collection with at least one entry pointing at the
        // repository, however many such entries it has.
        return restCollectionService.get().list().stream()
                .filter(c -> c.getModelFieldRepositories().stream()
                        .anyMatch(m -> m.getRepositoryHandle().equals(repository.toHandle()))).map(c -> {
                    // A collection without a name makes checkNotNull throw, which fails the whole
                    // consequence listing.
                    return ConfigurationChangeConsequence.create(c, "Gateway Collection",
                            Preconditions.checkNotNull(c.getName()), EntityAction.UPDATE);
                }).collect(Collectors.toList());

    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        return Collections.emptyList();
    }

}
