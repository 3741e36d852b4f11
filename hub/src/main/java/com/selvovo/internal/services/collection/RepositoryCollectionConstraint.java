/*
 * Keeps the artifact model id stored on each repository collection in step with its mappings. When
 * a repository collection is created or updated, or when a mapping is updated, the model id is
 * derived again. It comes from the first "to" mapping, or from the first "from" mapping when there
 * is no "to" mapping. A changed copy is written through the persistence service only when the
 * stored value differs. Deletions and the consequence queries do nothing.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class RepositoryCollectionConstraint implements ConfigurationIntegrityConstraint {

    private final Provider<ArtifactAndModelMappingService> artifactEntityMappingModelService;

    /**
     * Selects the stored collection whose id equals the given id, so that an update replaces
     * exactly that entry.
     */
    static class CollectionIdPredicate extends ConfigurationKeyPredicate<String, Collection> {

        CollectionIdPredicate(String collectionId) {
            // A null id is rejected inside the super call's arguments, before the description is
            // formatted; an empty id can only be rejected after super returns.
            super(Preconditions.checkNotNull(collectionId, "The collectionId must not be null"), MessageFormat.format(
                    "with id {0}", collectionId));
            Preconditions.checkArgument(!Strings.isNullOrEmpty(collectionId), "The collectionId must not be empty");
        }

        @Override
        protected String getKey(Collection configuration) {
            return configuration.getId();
        }

    }

    @Inject
    RepositoryCollectionConstraint(Provider<ArtifactAndModelMappingService> artifactEntityMappingModelService) {
        this.artifactEntityMappingModelService = artifactEntityMappingModelService;
    }

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
        // The element must be non-null; the runtime class test also accepts subclasses of
        // RepositoryCollection.
        if (RepositoryCollection.class.isAssignableFrom(element.getClass())) {
            updateArtifactModelId(configurationManagementService, RepositoryCollection.class.cast(element));
        }
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        if (RepositoryCollection.class.isAssignableFrom(element.getClass())) {
            // update artifact model id on self
            updateArtifactModelId(configurationManagementService, RepositoryCollection.class.cast(element));
        } else if (ArtifactAndModelMapping.class.isAssignableFrom(element.getClass())) {
            // update artifact model id of all collection defined with this mapping
            ConfigurationPersistenceService<Collection> service = configurationManagementService
                    .getConfigurationPersistenceService(Collection.class);
            // Every collection is visited, not only those that use the updated mapping;
            // collections whose derived id is unchanged are not written.
            for (Collection collection : service.list()) {
                if (RepositoryCollection.class.isAssignableFrom(collection.getClass())) {
                    updateArtifactModelId(configurationManagementService, RepositoryCollection.class.cast(collection));
                }
            }

        }

    }

    /**
     * Objects.equal treats two nulls as equal, so a collection without mappings and without a
     * stored id is left alone.
     */
    private void updateArtifactModelId(ConfigurationManagementService configurationManagementService,
            RepositoryCollection collection) {
        String artifactModelId = getArtifactModelId(collection);
        if (!Objects.equal(collection.getArtifactModelId(), artifactModelId)) {
            // The copy keeps every other setting, and only the model id is replaced before the
            // stored entry is updated.
            RepositoryCollectionBuilder builder = collection.copy();
            builder.artifactModelId(artifactModelId);
            ConfigurationPersistenceService<Collection> service = configurationManagementService
                    .getConfigurationPersistenceService(Collection.class);
            service.update(new CollectionIdPredicate(collection.getId()), builder.create());
        }

    }

    /**
     * Example: "to" mappings [t1, t2] give t1's model, and t2 is ignored. An empty "to" list with
     * "from" [f1] gives f1's model. Two empty lists give null, which clears a stored id.
     */
    private @Nullable String getArtifactModelId(RepositoryCollection collection) {
        List<String> mappingToIds = collection.getMappingToModelIds();
        List<String> mappingFromIds = collection.getMappingFromModelIds();
        List<String> mappingIds;
        if (mappingToIds.isEmpty()) {
            // only available in the from mapping
            mappingIds = mappingFromIds;
        } else {
            mappingIds = mappingToIds;
        }

        if (mappingIds.isEmpty()) {
            return null;
        }

        ArtifactAndModelMapping mapping = artifactEntityMappingModelService.get().retrieve(mappingIds.get(0));
        return mapping.getArtifactModelId();
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        // Deleting an element reports no consequences.
        return Collections.emptyList();
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        // Updating an element reports no consequences.
        return Collections.emptyList();
    }
}
