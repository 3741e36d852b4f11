/*
 * Tracks which pairs of collection partition and integration have a full scan requested, and
 * queues the scan work. A request first adds a key for every partition to a concurrent set, then
 * submits a FullScanRequest to the processing executor and returns its Future. isFullScanRequested
 * reads that set, and removeFullScanRequest clears one pair. The public variants differ only in
 * how partitions are obtained and whether the collection is passed on for processing all its
 * artifacts.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.services.artifact.event.FullScanRequestService;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultFullScanRequestService implements FullScanRequestService {

	/**
	 * A value key over the partition id and integration id, so keys built from different partition
	 * objects with the same id are equal.
	 */
	static class FullScanRequestKey {
		private final String collectionPartitionId;
		private final String integrationId;

		FullScanRequestKey(String collectionPartitionId, String integrationId) {
			this.collectionPartitionId = Preconditions.checkNotNull(collectionPartitionId);
			this.integrationId = Preconditions.checkNotNull(integrationId);
		}

		@Override
		public int hashCode() {
			// Hashes the same two fields equals compares, keeping set lookups consistent with
			// equality.
			return Objects.hashCode(collectionPartitionId, integrationId);
		}

		@Override
		public boolean equals(@Nullable Object o) {
			if (this == o) {
				return true;
			}

			if (!(o instanceof FullScanRequestKey)) {
				return false;
			}

			FullScanRequestKey other = (FullScanRequestKey) o;
			return collectionPartitionId.equals(other.collectionPartitionId) && integrationId.equals(other.integrationId);
		}
	}

	/**
	 * A concurrent set, so requests, queries and removals from different threads may interleave;
	 * repeats collapse, so requesting the same pair twice and removing it once clears the flag.
	 */
	private final Set<FullScanRequestKey> requests = ConcurrentHashMap.newKeySet();
	private final CollectionPartitionService partitionService;
	private final ProcessingServiceExecutorService executorService;

	@Inject
	public DefaultFullScanRequestService(CollectionPartitionService partitionService,
			ProcessingServiceExecutorService executorService) {
		this.partitionService = Preconditions.checkNotNull(partitionService);
		this.executorService = Preconditions.checkNotNull(executorService);
	}

	@Override
	public Future<Void> requestFullScan(RepositoryCollection repositoryCollection, String integrationId) {
		// Partitions are read from the collection at the moment of the request.
		return requestFullScan(getCollectionPartitions(repositoryCollection), integrationId);
	}

	@Override
	public Future<Void> requestFullScanAndProcessAllArtifacts(RepositoryCollection repositoryCollection,
			String integrationId) {
		// The only variant that passes the collection on, wrapped in an Optional, for processing
		// all its artifacts.
		return requestFullScan(getCollectionPartitions(repositoryCollection), integrationId,
				Optional.of(repositoryCollection));
	}

	@Override
	public Future<Void> requestFullScan(List<CollectionPartition> collectionPartitions, String integrationId) {
		// Supplies an empty Optional, so no collection is handed to the task.
		return requestFullScan(collectionPartitions, integrationId, Optional.empty());
	}

	@Override
	public boolean isFullScanRequested(CollectionPartition collectionPartition, String integrationId) {
		return requests.contains(toKey(collectionPartition, integrationId));
	}

	private Future<Void> requestFullScan(List<CollectionPartition> collectionPartitions, String integrationId,
			Optional<RepositoryCollection> collectionToProcessAllArtifactsIn) {
		// Keys are recorded before submitting, so the request shows in isFullScanRequested before
		// the task can start; an empty partition list adds no keys but still submits a task.
		collectionPartitions.stream()
				.map(collectionPartition -> toKey(collectionPartition, integrationId))
				.forEach(requests::add);
		return executorService
				.submit(new FullScanRequest(collectionPartitions, integrationId, collectionToProcessAllArtifactsIn));
	}

	@Override
	public void removeFullScanRequest(CollectionPartition collectionPartition, String integrationId) {
		// Removing a pair that was never requested does nothing.
		requests.remove(toKey(collectionPartition, integrationId));
	}

	private FullScanRequestKey toKey(CollectionPartition collectionPartition, String integrationId) {
		// Only the partition id is kept; a null id or integrationId fails the checks in the key
		// constructor.
		return new FullScanRequestKey(collectionPartition.getId(), integrationId);
	}

	private List<CollectionPartition> getCollectionPartitions(RepositoryCollection collection) {
		return partitionService.findCollectionPartitions(collection);
	}

}
