/*
 * Converts artifact association pairs between the domain model and the REST model, in both
 * directions. Going to REST, each side's handle, optional collection and optional partition are
 * packed into one RestArtifactHandleWithDetails, together with connector details looked up from
 * the handle's repository. Creation and processing dates become Instants. Coming from REST, each
 * id is resolved again: the repository handle through the registry, the collection, partition and
 * integration through their services. The domain pair therefore points at stored entities, not at
 * values rebuilt only from the payload. Both sides of a pair go through the same helper methods,
 * so the two sides are always treated alike.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.rest.model.RestArtifactAssociationPair;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestConnector;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithDetails;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.net.URI;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import javax.inject.Inject;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationPairConverter {

	/**
	 * Services and sub-converters shared by both directions; all are set once by the injected
	 * constructor and never reassigned.
	 */
	private final ArtifactHandleConverter artifactHandleConverter;
	private final ArtifactHandleWithSummaryToRestArtifactHandleConverter artifactHandleWithSummaryConverter;
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final ConnectorModelConverter connectorConverter;
	private final CollectionPartitionModelConverter collectionPartitionModelConverter;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final CollectionPartitionService collectionPartitionService;
	private final RepositoryCollectionService collectionService;
	private final IntegrationService integrationService;

	@Inject
	ArtifactAssociationPairConverter(ArtifactHandleConverter artifactHandleConverter,
			ArtifactHandleWithSummaryToRestArtifactHandleConverter artifactHandleWithSummaryConverter,
			ConnectorDiscoveryService connectorDiscoveryService, ConnectorModelConverter connectorConverter,
			CollectionPartitionModelConverter collectionPartitionModelConverter,
			ArtifactRepositoryRegistry artifactRepositoryRegistry,
			CollectionPartitionService collectionPartitionService, RepositoryCollectionService collectionService,
			IntegrationService integrationService) {
		this.artifactHandleConverter = artifactHandleConverter;
		this.artifactHandleWithSummaryConverter = artifactHandleWithSummaryConverter;
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.connectorConverter = connectorConverter;
		this.collectionPartitionModelConverter = collectionPartitionModelConverter;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionService = collectionService;
		this.integrationService = integrationService;
	}

	public RestArtifactAssociationPair toRestArtifactAssociationPair(@NonNull ArtifactAssociationPair pair) {
		// The first side of the pair is the artifact; the second, built the same way, is the
		// associated artifact.
		RestArtifactHandleWithDetails handle1 = toRestArtifactHandleWithDetails(pair.getArtifactHandle(),
				pair.getArtifactRepositoryCollection(), pair.getArtifactCollectionPartition());
		RestArtifactHandleWithDetails handle2 = toRestArtifactHandleWithDetails(pair.getAssociatedArtifactHandle(),
				pair.getAssociatedArtifactRepositoryCollection(), pair.getAssociatedArtifactCollectionPartition());
		Instant creationTime = toInstant(pair.getCreationTime());
		Instant lastProcessedTime = toInstant(pair.getLastProcessedTime());
		return new RestArtifactAssociationPair(pair.getPairId(),
				pair.getIntegration().map(integration -> integration.getId()).orElse(null), handle1, handle2,
				creationTime, lastProcessedTime, pair.isOrphanedPair());
	}

	/**
	 * Builds one side of a pair. The handle is converted twice, once as a plain REST handle and
	 * once with its summary. Both results, plus connector, repository handle id, collection id and
	 * name, and partition, are combined. When the collection is absent, both its id and its name
	 * are null; when the partition is absent, the REST partition is null.
	 */
	private RestArtifactHandleWithDetails toRestArtifactHandleWithDetails(ArtifactHandleWithSummary artifactHandle,
			Optional<RepositoryCollection> repositoryCollection, Optional<CollectionPartition> collectionPartition) {
		String repositoryHandleId = artifactHandle.getArtifactHandle().getRepositoryHandle().getId();

		RestEntity restHandle = artifactHandleConverter.toRestArtifactHandle(artifactHandle.getArtifactHandle());
		RestArtifactHandleWithSummary handleWithSummary = artifactHandleWithSummaryConverter
				.toRestArtifactHandle(artifactHandle);
		// The connector is looked up by the connector kind of the handle's repository, not stored
		// on the handle itself.
		ArtifactConnector connector = connectorDiscoveryService
				.getConnector(artifactHandle.getArtifactHandle().getRepositoryHandle().getConnectorKind());
		RestConnector restConnector = connectorConverter.toRestConnector(connector);

		// The partition's builder copy is what is converted to REST, and converter options are
		// left out.
		RestCollectionPartition restPartition = collectionPartition
				.map(partition -> collectionPartitionModelConverter.toRestCollectionPartition(partition.copy(),
						OptionsStrategy.withoutOptions()))
				.orElse(null);

		return new RestArtifactHandleWithDetails(handleWithSummary, restHandle, restConnector, repositoryHandleId,
				repositoryCollection.map(collection -> collection.getId()).orElse(null),
				repositoryCollection.map(collection -> collection.getName()).orElse(null), restPartition);

	}

	/**
	 * Maps an absent date to null, so callers can pass the result straight into REST constructors.
	 */
	@Nullable
	private Instant toInstant(Optional<Date> date) {
		return date.map(d -> d.toInstant()).orElse(null);
	}

	/**
	 * The inverse of toRestArtifactAssociationPair. Lookups run in this order: integration, then
	 * the artifact's collection, partition and handle, then the same three for the associated
	 * artifact. An exception from any lookup, apart from the integration's NotFoundException, ends
	 * the conversion. Null REST times become empty Optionals.
	 */
	public ArtifactAssociationPair toArtifactAssociationPair(@NonNull RestArtifactAssociationPair restPair) {
		Optional<Integration> integration = retrieveIntegration(restPair);
		Optional<RepositoryCollection> artifactRepositoryCollection = toServiceRepositoryCollection(
				restPair.getArtifact());
		Optional<CollectionPartition> artifactCollectionPartition = toServiceCollectionPartition(
				restPair.getArtifact());
		ArtifactHandleWithSummary artifactHandle = toArtifactHandleWithSummary(restPair.getArtifact());
		Optional<RepositoryCollection> associatedRepositoryCollection = toServiceRepositoryCollection(
				restPair.getAssociatedArtifact());
		Optional<CollectionPartition> associatedCollectionPartition = toServiceCollectionPartition(
				restPair.getAssociatedArtifact());
		ArtifactHandleWithSummary associatedArtifactHandle = toArtifactHandleWithSummary(
				restPair.getAssociatedArtifact());
		Optional<Date> creationTime = Optional.ofNullable(restPair.getCreationTime())
				.map(time -> Date.from(time));
		Optional<Date> lastProcessedTime = Optional.ofNullable(restPair.getLastProcessedTime())
				.map(time -> Date.from(time));
		return new ArtifactAssociationPair(restPair.getPairId(), integration, artifactHandle,
				artifactRepositoryCollection, artifactCollectionPartition, associatedArtifactHandle,
				associatedRepositoryCollection, associatedCollectionPartition, creationTime, lastProcessedTime,
				restPair.isOrphanedPair());
	}

	/**
	 * An integration id that the service reports as NotFoundException gives an empty Optional, so
	 * the pair still converts. Any other exception from the service propagates.
	 */
	private Optional<Integration> retrieveIntegration(RestArtifactAssociationPair restPair) {
		try {
			return Optional.of(integrationService.retrieve(restPair.getIntegrationId()));
		} catch (NotFoundException e) {
			return Optional.empty();
		}
	}

	/**
	 * The repository handle comes from the registry by the REST repository handle id, and the REST
	 * handle is rebuilt against it. The summary's formatted id, URL and label are taken from the
	 * REST object. A null URL stays null, and a malformed one makes URI.create throw
	 * IllegalArgumentException.
	 */
	private ArtifactHandleWithSummary toArtifactHandleWithSummary(RestArtifactHandleWithDetails restHandleWithDetails) {
		ArtifactRepositoryHandle repositoryHandle = artifactRepositoryRegistry
				.retrieveById(restHandleWithDetails.getRepositoryHandleId()).toHandle();
		ArtifactHandle handle = artifactHandleConverter.toArtifactHandle(restHandleWithDetails.getHandle(),
				repositoryHandle);

		return ArtifactHandleWithSummary.create(handle, restHandleWithDetails.getFormattedId(),
				Optional.ofNullable(restHandleWithDetails.getUrl()).map(url -> URI.create(url)).orElse(null),
				restHandleWithDetails.getLabel());
	}

	/**
	 * A null collection id gives an empty Optional with no service call; otherwise the collection
	 * is retrieved by id.
	 */
	private Optional<RepositoryCollection> toServiceRepositoryCollection(
			RestArtifactHandleWithDetails restHandleWithDetails) {
		String repositoryCollectionId = restHandleWithDetails.getRepositoryCollectionId();
		return Optional.ofNullable(repositoryCollectionId)
				.map(id -> collectionService.retrieve(id));
	}

	/**
	 * A null REST partition gives an empty Optional. Otherwise the stored partition is retrieved
	 * by id; Guava's checkNotNull throws NullPointerException if that id is null. Its values seed
	 * a builder, the REST values are marshalled into the builder, and a new partition is created
	 * from it.
	 */
	private Optional<CollectionPartition> toServiceCollectionPartition(
			RestArtifactHandleWithDetails restHandleWithDetails) {
		RestCollectionPartition restPartition = restHandleWithDetails.getCollectionPartition();
		return Optional.ofNullable(restPartition).map(partition -> {
			CollectionPartition servicePartition = collectionPartitionService
					.retrieve(Preconditions.checkNotNull(partition.getId()));
			CollectionPartitionBuilder builder = servicePartition.copy();
			collectionPartitionModelConverter.marshalToArtifactsCollectionPartition(partition, builder,
					collectionPartitionService);
			return builder.create();
		});
	}

}
