/*
 * Retrieves an artifact through an allow-list profile built for an integration and a collection
 * partition. The profile is made of mapped, routing, person and partition fields, handle and
 * summary fields, test fields and any fields the caller adds. After retrieval the artifact's
 * membership in the requested partition is checked. If it is not a member, the other partitions of
 * the enclosing repository collection are searched, and the artifact is fetched again with a
 * matching partition's profile. When no partition matches, a NoMatchingPartitionException is
 * thrown.
 */
package com.selvovo.internal.services.collection;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.partial.AllowListArtifactProfileBuilder;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Provides artifacts that are associated to a
 * {@link Integration}.
 *
 * @see Integration
 *
 */
@Component
class IntegrationCollectionPartitionArtifactProvider {
    /**
     * Included in every retrieval profile, whatever the integration or partition.
     */
    private static final List<StandardField> ARTIFACT_HANDLE_WITH_SUMMARY_FIELDS = ImmutableList
            .of(StandardFields.FORMATTED_ID, StandardFields.SUMMARY, StandardFields.LOCATION);
    private final ArtifactServiceLocator artifactServiceLocator;
    private final CollectionPartitionService collectionPartitionService;
    private final CollectionPartitionArtifactFieldsService collectionPartitionArtifactFieldsService;
    /**
     * Resolved through get() at each use rather than held as an instance.
     */
    private final Provider<CollectionPartitionArtifactService> collectionPartitionArtifactService;
    private final RepositoryCollectionService repositoryCollectionService;

    private final Logger logger;

    @Inject
    IntegrationCollectionPartitionArtifactProvider(final ArtifactServiceLocator artifactServiceLocator,
            final CollectionPartitionService collectionPartitionService,
            CollectionPartitionArtifactFieldsService collectionPartitionArtifactFieldsService,
            Provider<CollectionPartitionArtifactService> collectionParArtifactService,
            final RepositoryCollectionService repositoryCollectionService) {
        this.artifactServiceLocator = artifactServiceLocator;
        this.collectionPartitionService = collectionPartitionService;
        this.collectionPartitionArtifactFieldsService = collectionPartitionArtifactFieldsService;
        this.collectionPartitionArtifactService = collectionParArtifactService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.logger = LoggerFactory.getLogger(IntegrationCollectionPartitionArtifactProvider.class);
    }

    /**
     * The extra fields may be empty; they are added to whichever partition profile is used for the
     * returned artifact.
     */
    public Artifact retrieveArtifactOnlyIncludingMappedAndRoutedFields(final ArtifactHandle artifactHandle,
            final String collectionPartitionId, final Integration integration,
            StandardField... includeInRetrieval) {
        final ArtifactService artifactService = artifactServiceLocator.getArtifactService(
                artifactHandle.getRepositoryHandle());
        CollectionPartition partition = collectionPartitionService.retrieve(collectionPartitionId);
        Artifact retrievedArtifact = retrieveArtifact(artifactService, artifactHandle, integration, partition,
                includeInRetrieval);
        // Membership is judged on the artifact as retrieved with the requested partition's
        // profile.
        if (collectionPartitionArtifactService.get().inPartition(partition, retrievedArtifact)) {
            return retrievedArtifact;
        }else {
            // Scans every partition of the enclosing collection, including the one that just
            // failed, and takes any match, not necessarily the first.
            Optional<CollectionPartition> artifactCollectionPartition = getCollectionPartitonForArtifact(retrievedArtifact, collectionPartitionId);
            if(artifactCollectionPartition.isPresent()){
                logger.trace(MessageFormat.format("Artifact {0} was not in partition: {1}, was in partition {2}",artifactHandle.getDisplayString(),
                        partition.getLogIdentity(), artifactCollectionPartition.get().getLogIdentity()));
                // The artifact is fetched a second time with the matching partition's profile, and
                // the result is returned without checking membership again.
                return retrieveArtifact(artifactService, artifactHandle, integration, artifactCollectionPartition.get(), includeInRetrieval);
            }
        }

        // Reached only when no partition in the repository collection contains the artifact; the
        // enclosing collection is looked up again here to build the message.
        RepositoryCollection repositoryCollectionForPartition = getRepositoryCollectionForPartition(collectionPartitionId);
        String errorMessage = createPartitionNotFoundMessage(artifactHandle, partition, repositoryCollectionForPartition);
        logger.trace(errorMessage);
        throw new NoMatchingPartitionException(errorMessage);
    }

    private Artifact retrieveArtifact(final ArtifactService artifactService, final ArtifactHandle artifactHandle,
            final Integration integration, final CollectionPartition partition,
            final StandardField... includeInRetrieval) {
        AllowListArtifactProfileBuilder profileBuilder = createArtifactProfileBuilder(integration, artifactService,
                partition);
        // Caller fields are included after the partition-derived fields on the same builder.
        Arrays.stream(includeInRetrieval).forEach(profileBuilder::include);
        return artifactService.retrieveArtifact(artifactHandle, profileBuilder.create());
    }

    private AllowListArtifactProfileBuilder createArtifactProfileBuilder(Integration integration,
            ArtifactService artifactService, CollectionPartition partition) {
        // Field groups from the fields service come first, then the fixed handle and summary
        // fields, then the test fields.
        AllowListArtifactProfileBuilder builder = artifactService.newArtifactProfileBuilder().asAllowList()
                .include(collectionPartitionArtifactFieldsService.getMappedCollectionFields(integration, partition))
                .include(collectionPartitionArtifactFieldsService.getFieldsUsedInRouting(integration, partition))
                .include(collectionPartitionArtifactFieldsService.getPersonFields(partition))
                .include(collectionPartitionArtifactFieldsService.getCollectionPartitionFields(partition));
        ARTIFACT_HANDLE_WITH_SUMMARY_FIELDS.forEach(builder::include);
        // Test parameters depend on the integration and partition, while the previous test result
        // is always requested.
        if (collectionPartitionArtifactFieldsService.shouldRetrieveArtifactTestParameters(integration, partition)) {
            builder.include(TestManagementStandardFields.TEST_PARAMETERS);
        }
        builder.include(TestManagementStandardFields.PREVIOUS_TEST_RESULT);
        return builder;
    }

    private Optional<CollectionPartition> getCollectionPartitonForArtifact(Artifact retrievedArtifact, String collectionPartitionId) {
        RepositoryCollection repositoryCollection = getRepositoryCollectionForPartition(collectionPartitionId);
        List<CollectionPartition> collectionPartitions = collectionPartitionService.findCollectionPartitions(repositoryCollection);
        // Each partition is tested against the artifact already retrieved, so no repository call
        // is made per partition here.
        return collectionPartitions.stream().filter(partition -> collectionPartitionArtifactService.get().inPartition(partition, retrievedArtifact)).findAny();
    }



    private RepositoryCollection getRepositoryCollectionForPartition(String collectionPartitionId) {
        // The checked lookup is relied on for a non-null collection, whose partitions and name are
        // used by the callers.
        return repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
    }

    private String createPartitionNotFoundMessage(ArtifactHandle artifactHandle, CollectionPartition partition,
            RepositoryCollection repositoryCollectionForPartition) {
        return MessageFormat.format("Attempting to retrieve an artifact that was not in any collection partition for repository collection. Artifact {0} was not in in partition: {1}. Artifact was not in any partition in repository collection {2})",artifactHandle.getDisplayString(),
                partition.getLogIdentity(), repositoryCollectionForPartition.getName());
    }


}
