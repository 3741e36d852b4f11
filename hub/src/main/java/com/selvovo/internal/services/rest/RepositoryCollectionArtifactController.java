/*
 * Spring component that finds artifacts in the repository behind a repository collection and
 * checks whether they may fill a link field of the collection's schema. Single lookups run a
 * search definition, keep only the first hit, check it against the field's constraints and return
 * it as an ArtifactLink. Summary searches run the same constraint check on every match. For
 * ArtifactLink and ContainerLink fields with a target-attribute-value constraint, the check
 * requires the artifact's ValueWithLabel attribute id to be in the configured set, re-fetching the
 * artifact with a wider profile when that attribute was not loaded. It also refreshes the summary
 * cache, refusing while a storage process for the same repository is running.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.process.ArtifactSummaryStorageProcess;
import com.selvovo.hub.collection.artifacts.process.ArtifactSummaryStorageProcessModel;
import com.selvovo.hub.collection.artifacts.process.ArtifactSummaryStorageProcessScheduler;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.collection.artifacts.search.ArtifactLinkSearchScopeFactory;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.collection.artifacts.search.ArtifactSummarySearchService;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheStorageService;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.collection.RepositorySearchDefinitionPredicates;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

/**
 * Every field is final and set once in the constructor, so the class holds no mutable state
 * between calls; most methods are package-private and are reachable only from classes in the same
 * package.
 */
@Component
public class RepositoryCollectionArtifactController {
    private final ArtifactLookupService artifactLookupService;
    /**
     * Resolves the ArtifactService for a repository handle; used for searching, listing search
     * types and re-fetching artifacts with a wider profile.
     */
    private final ArtifactServiceLocator artifactServiceLocator;
    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final ArtifactProfileProvider artifactProfileProvider;

    private final ArtifactSummarySearchService artifactSummarySearchService;
    private final ArtifactLinkSearchScopeFactory artifactLinkSearchScopeFactory;
    /**
     * Reports the ids of processes executing right now; hasCurrentlyRunningProcess intersects
     * these with the scheduled processes listed by scheduledProcessService.
     */
    private final ScheduledProcessMonitor scheduledProcessMonitor;

    private final ScheduledProcessService scheduledProcessService;
    private final ArtifactSummaryStorageProcessScheduler artifactSummaryStorageProcessScheduler;
    private final ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService;

    /**
     * Scoped to the whole repository and returned unpopulated; empty when the lookup service
     * offers no definition for that scope.
     */
    Optional<SearchDefinition> getFormattedIdSearchDefinition(RepositoryCollection collection) {
        SearchScope inRepository = SearchScope.inRepository(collection.getRepositoryHandle());
        return artifactLookupService.getSearchDefinition(inRepository);
    }

    Optional<SearchDefinition> getPopulatedFormattedIdSearchDefinition(CollectionPartition collectionPartition) {
        Optional<SearchDefinition> searchDefinition = artifactLookupService
                .getSearchDefinition(SearchScope.inCollectionPartition(collectionPartition));
        // The partition's attributes go only into definition fields with an equivalent field,
        // skipping fields the definition lacks or marks read-only; an empty Optional is passed
        // through untouched.
        searchDefinition.ifPresent(definition -> EntityAttributeCopier.from(collectionPartition).to(definition)
                .equivalentFieldsOnly().skipMissingTargetFields().skipReadOnlyTargetFields().copy());
        return searchDefinition;
    }

    List<SearchType> retrieveNonStandardSearchTypesContainingOnlyStringOrValueWithLabelFields(
            RepositoryCollection repositoryCollection) {
        return retrieveNonStandardSearchTypesContainingOnlyStringOrValueWithLabelFields(
                repositoryCollection.getRepositoryHandle());
    }

    /**
     * Keeps a type only when it has no standard search type and its definition has nothing but
     * ValueWithLabel or String fields; one definition is fetched per listed type, and the result
     * is immutable and possibly empty.
     */
    List<SearchType> retrieveNonStandardSearchTypesContainingOnlyStringOrValueWithLabelFields(
            ArtifactRepositoryHandle repositoryHandle) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
        return artifactService.listSearchTypes().stream()
                .filter(searchType -> searchType.getStandardSearchType() == null)
                .filter(searchType -> RepositorySearchDefinitionPredicates.hasOnlyValueWithLabelOrStringFields()
                        .test(artifactService.getSearchDefinition(searchType)))
                .collect(ImmutableList.toImmutableList());
    }

    Optional<SearchDefinition> getSearchDefinitionForType(RepositoryCollection repositoryCollection,
            String searchTypeId) {
        // The id is matched only among the filtered types, so a standard type, or one with other
        // field kinds, yields empty even when its id exists; the service is resolved again for the
        // final lookup.
        return retrieveNonStandardSearchTypesContainingOnlyStringOrValueWithLabelFields(repositoryCollection).stream()
                .filter(type -> type.getId().equals(searchTypeId)).findFirst()
                .map(getArtifactService(repositoryCollection)::getSearchDefinition);
    }

    /**
     * Only the first hit is used. No hit gives NotFoundException, a hit failing the field's
     * constraints gives a validation exception, an unknown field id fails in getRepositoryField,
     * and a non-link field fails in artifactSatisfiesConstraints.
     */
    ArtifactLink getArtifactLinkForField(SearchDefinition searchDefinition, String fieldId,
            RepositoryCollection collection) {
        Optional<PartialArtifact> artifact = findArtifact(searchDefinition, collection);
        if (!artifact.isPresent()) {
            throw new NotFoundException("No artifacts matched your search");
        }

        PartialArtifact partialArtifact = artifact.get();
        Field<?> field = getRepositoryField(fieldId, collection);
        if (!artifactSatisfiesConstraints(partialArtifact, field)) {
            throw ValidationStatus.builder()
                    .add("Matched artifact is not a valid option for field \"{0}\"", field.logIdentity()).toException();
        }

        return ArtifactLink.create(partialArtifact.toHandle());
    }

    /**
     * An unknown field id is rejected through WebServicePreconditions with a message naming the
     * id, unlike getRepositoryField's bare null check.
     */
    boolean supportsArtifactLinkAndValueWithLabelAutoMap(RepositoryCollection collection, String fieldId) {
        Field<?> field = WebServicePreconditions.validateNotNull(
                repositoryCollectionSchemaService.getArtifactSchema(collection).getFieldByIdentity(fieldId),
                "No field with id {0} found in collection", fieldId);

        // Only IllegalArgumentException from building the scope is read as "not supported" and
        // gives false; any other exception propagates.
        try {
            SearchScope scope = artifactLinkSearchScopeFactory.getSearchScopeForArtifactLinkField(collection, field);
            return artifactSummarySearchService.supportsSearchForArtifactsWithSummaries(scope);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    void refreshArtifactLinkAndValueWithLabelAutoMapCache(String repositoryId) {
        // A storage process counts only if it belongs to this repository and is executing right
        // now; merely scheduled ones do not block a refresh.
        if (hasCurrentlyRunningProcess(repositoryId)) {
            throw ValidationStatus.builder().add("Cache refresh already in progress").toException();
        }
        // Drop the cache entries created so far, then schedule a fresh storage run
        artifactSummaryCacheStorageService.removeCacheEntriesCreatedBefore(repositoryId, Instant.now());
        // Scheduling comes after the removal, so entries written by the new run carry later
        // timestamps than the cut-off and are not dropped.
        artifactSummaryStorageProcessScheduler.scheduleForRepository(repositoryId);
    }

    private boolean hasCurrentlyRunningProcess(String repositoryId) {
        // The running ids are read once, before the scheduled processes are listed.
        Set<String> runningProcessIds = scheduledProcessMonitor.getCurrentlyProcessingProcessIds();
        // The type filter runs first, so the process data is cast to
        // ArtifactSummaryStorageProcessModel only for summary storage processes.
        return scheduledProcessService.list().stream()
                .filter(p -> ArtifactSummaryStorageProcess.TYPE.equals(p.getType()))
                .filter(p -> runningProcessIds.contains(p.getId()))
                .anyMatch(
                        p -> repositoryId.equals(((ArtifactSummaryStorageProcessModel) p.getProcessData()).getRepositoryId()));

    }

    private Field<?> getRepositoryField(String fieldId, RepositoryCollection collection) {
        // An unknown field id ends in a NullPointerException from checkNotNull.
        return Preconditions.checkNotNull(repositoryCollectionSchemaService.getArtifactSchema(collection).getFieldByIdentity(fieldId));
    }

    FieldConstraints getRepositoryFieldConstraints(String fieldId, RepositoryCollection collection) {
        Schema schema = repositoryCollectionSchemaService.getArtifactSchema(collection);
        // Both the id and the resolved field are null-checked, so a missing id or unknown field
        // throws NullPointerException before constraints are read.
        Field<?> field = schema.getFieldByIdentity(Preconditions.checkNotNull(fieldId));
        return Preconditions.checkNotNull(field).getConstraints();
    }

    boolean artifactSatisfiesConstraints(PartialArtifact artifact, Field<?> field) {
        // ArtifactLink is accepted as the field type or as its component type, for fields holding
        // several links; ContainerLink only as the direct type. Any other field type throws,
        // aborting the calling lookup or search.
        if (field.getType() == ArtifactLink.class || field.getComponentType() == ArtifactLink.class) {
            return artifactSatisfiesArtifactLinkConstraints(artifact, field.getConstraints());
        } else if (field.getType() == ContainerLink.class) {
            return artifactSatisfiesContainerLinkConstraints(artifact, field.getConstraints());
        } else {
            throw new IllegalStateException("Invalid field type");
        }
    }

    List<ArtifactLink> searchForArtifactsContainingSummary(String fieldId, RepositoryCollection collection,
            ArtifactSchemaScope scope, String summary) {
        // Matches come from the collection's repository restricted to the given schema scope; each
        // may cost a re-fetch in checkFieldTypeConstraint, and the surviving order is kept.
        List<PartialArtifact> artifacts = artifactSummarySearchService.searchForArtifactsWithSummaryContaining(
                SearchScope.inArtifactSchemaScope(collection.getRepositoryHandle(), scope), summary);
        // The field is resolved after the search, so an unknown field id still throws after the
        // search has run.
        Field<?> field = getRepositoryField(fieldId, collection);
        return artifacts.stream().filter(a -> artifactSatisfiesConstraints(a, field)).map(PartialArtifact::toHandle)
                .map(ArtifactLink::create).collect(Collectors.toList());
    }

    private boolean artifactSatisfiesArtifactLinkConstraints(PartialArtifact artifact, FieldConstraints constraints) {
        // Without a target-attribute-value constraint every artifact is accepted.
        if (!constraints.hasConstraint(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
            return true;
        }

        FieldTemplate<ValueWithLabel> fieldTemplate = constraints
                .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getFieldTemplate();
        Set<String> artifactLinkRequiresAttributeValue = constraints
                .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getValues();
        return checkFieldTypeConstraint(artifact, fieldTemplate, artifactLinkRequiresAttributeValue);
    }

    private boolean artifactSatisfiesContainerLinkConstraints(PartialArtifact artifact, FieldConstraints constraints) {
        // Same rule as the ArtifactLink case, read from the ContainerLink constraint key.
        if (!constraints.hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
            return true;
        }

        FieldTemplate<ValueWithLabel> fieldTemplate = constraints
                .getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getFieldTemplate();
        Set<String> containerLinkRequiresAttributeValue = constraints
                .getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getValues();
        return checkFieldTypeConstraint(artifact, fieldTemplate, containerLinkRequiresAttributeValue);
    }

    /**
     * Example: required set {"open", "review"}; an attribute whose id is "open" gives true, id
     * "closed" gives false, and a null attribute or null id gives false.
     */
    private boolean checkFieldTypeConstraint(PartialArtifact artifact, FieldTemplate<ValueWithLabel> fieldTemplate,
            Set<String> artifactTypeRequiresAttributeValue) {
        Entity entity = artifact;
        if (!entity.getSchema().hasField(fieldTemplate)) {
            // if the artifact doesn't have the field, retrieve it with a profile including the field and check again
            ArtifactRepositoryHandle repositoryHandle = artifact.getRepositoryHandle();
            ArtifactProfile profile = artifactProfileProvider.createProfileByFieldTemplate(repositoryHandle,
                    fieldTemplate, ValueType.create(ValueWithLabel.class));
            entity = artifactServiceLocator.getArtifactService(repositoryHandle).retrieveArtifact(artifact.toHandle(),
                    profile);
            // Even the re-fetched artifact may lack the field, for instance when its type does not
            // define it; that counts as not satisfying the constraint.
            if (!entity.getSchema().hasField(fieldTemplate)) {
                return false;
            }
        }

        // Membership is tested on the ValueWithLabel id, not its label.
        return Optional.ofNullable(entity.getAttribute(fieldTemplate)).map(ValueWithLabel::getId)
                .map(artifactTypeRequiresAttributeValue::contains).orElse(false);
    }

    private Optional<PartialArtifact> findArtifact(SearchDefinition searchDefinition,
            RepositoryCollection collection) {
        // The anonymous visitor can only capture effectively final locals, so the reference serves
        // as a holder it can write to.
        final AtomicReference<PartialArtifact> artifact = new AtomicReference<>();
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
        artifactService.search(searchDefinition, new PartialArtifactVisitor() {
            @Override
            public boolean accept(@NonNull PartialArtifact result) {
                artifact.set(result);
                // stop
                return false;
            }
        });
        // Empty when the search visited no result.
        return Optional.ofNullable(artifact.get());
    }

    private ArtifactService getArtifactService(RepositoryCollection repositoryCollection) {
        return artifactServiceLocator.getArtifactService(repositoryCollection.getRepositoryHandle());

    }

    /**
     * Each dependency is stored unchanged; Spring supplies them when it creates the component.
     */
    public RepositoryCollectionArtifactController(ArtifactLookupService artifactLookupService,
            ArtifactServiceLocator artifactServiceLocator,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            ArtifactProfileProvider artifactProfileProvider, ArtifactSummarySearchService artifactSummarySearchService,
            ArtifactLinkSearchScopeFactory artifactLinkSearchScopeFactory,
            ScheduledProcessMonitor scheduledProcessMonitor, ScheduledProcessService scheduledProcessService,
            ArtifactSummaryStorageProcessScheduler artifactSummaryStorageProcessScheduler,
            ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService) {
        this.artifactLookupService = artifactLookupService;
        this.artifactServiceLocator = artifactServiceLocator;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.artifactProfileProvider = artifactProfileProvider;
        this.artifactSummarySearchService = artifactSummarySearchService;
        this.artifactLinkSearchScopeFactory = artifactLinkSearchScopeFactory;
        this.scheduledProcessMonitor = scheduledProcessMonitor;
        this.scheduledProcessService = scheduledProcessService;
        this.artifactSummaryStorageProcessScheduler = artifactSummaryStorageProcessScheduler;
        this.artifactSummaryCacheStorageService = artifactSummaryCacheStorageService;
    }
}
