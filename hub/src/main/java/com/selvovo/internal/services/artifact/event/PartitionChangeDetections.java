/*
 * Holds one channel's partitions and wrapped search definitions, with a scan type and a search
 * strategy for each partition keyed by partition id. The public constructor starts with empty
 * concurrent maps that callers fill through the setters. The getters throw when a partition has no
 * entry, so each partition must be set first. immutableCopy snapshots both maps into Guava
 * immutable maps, so setters on the copy throw UnsupportedOperationException. The aggregate
 * queries summarise whatever strategies and scan types are stored at the time.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Stores the scan type and search strategy of each {@link CollectionPartition} of a channel.
 *
 */
public class PartitionChangeDetections {
	private final ArtifactEventChannel channel;
	private final Set<CollectionPartition> partitions;
	private final Set<ImmutableSearchDefinitionWrapper> searchDefinitions;
	// Concurrent map for thread safe access and computation
	private final Map<String, ScanType> scanTypeByPartitionId;
	// Concurrent map for thread safe access and computation
	private final Map<String, ChangeDetectionSearchStrategy> searchStrategyByPartitionId;

	public PartitionChangeDetections(ArtifactEventChannel channel, Collection<CollectionPartition> partitions,
			@NonNull Set<SearchDefinition> searchDefinitions) {
		// Each search definition is wrapped so the set compares by value, and the private
		// constructor copies the partitions into an immutable set.
		this(channel, partitions, searchDefinitions.stream()
				.map(ImmutableSearchDefinitionWrapper::new)
				  .collect(ImmutableSet.toImmutableSet()),
				new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
	}

	public ArtifactEventChannel getChannel() {
		return channel;
	}

	public Set<CollectionPartition> getPartitions() {
		return partitions;
	}

	public Set<ImmutableSearchDefinitionWrapper> getWrappedSearchDefinitions() {
		return searchDefinitions;
	}

	public PartitionChangeDetections immutableCopy() {
		return new PartitionChangeDetections(channel, partitions, searchDefinitions,
				ImmutableMap.copyOf(scanTypeByPartitionId), ImmutableMap.copyOf(searchStrategyByPartitionId));
	}

	public ScanType getScanType(CollectionPartition partition) {
		// The lookup is by partition id, so two partition objects with the same id share one
		// entry. A missing entry throws NullPointerException with this message.
		return Preconditions.checkNotNull(scanTypeByPartitionId.get(partition.getId()),
				"Missing scan type for %s", partition);
	}

	public ChangeDetectionSearchStrategy getSearchStrategy(CollectionPartition partition) {
		return Preconditions.checkNotNull(searchStrategyByPartitionId.get(partition.getId()),
				"Missing search strategy for %s", partition);
	}

	public void setScanType(CollectionPartition partition, ScanType scanType) {
		scanTypeByPartitionId.put(partition.getId(), scanType);
	}

	public void setSearchStrategy(CollectionPartition partition, ChangeDetectionSearchStrategy strategy) {
		searchStrategyByPartitionId.put(partition.getId(), strategy);
	}

	public boolean isAnyPartitionFullScan() {
		// Reports a full scan if any stored strategy's scan type, or any stored scan type, is a
		// full scan; with both maps empty it returns false.
		return Stream.concat(searchStrategyByPartitionId.values().stream()
				.map(ChangeDetectionSearchStrategy::getScanType), scanTypeByPartitionId.values().stream())
				.filter(ScanType::isFullScan)
				.count() > 0;
	}

	public boolean isEarlyDropoutAllowed() {
		// allMatch on an empty strategy map returns true, so early dropout counts as allowed
		// before any strategy is set.
		return searchStrategyByPartitionId.values().stream()
				.allMatch(ChangeDetectionSearchStrategy::isEarlyDropout);
	}

	public boolean shouldTrackArtifacts() {
		// anyMatch on an empty map returns false, so nothing is tracked until at least one stored
		// strategy asks for tracking.
		return searchStrategyByPartitionId.values().stream()
				.anyMatch(ChangeDetectionSearchStrategy::shouldTrackArtifacts);
	}

	private PartitionChangeDetections(ArtifactEventChannel channel, Collection<CollectionPartition> partitions,
			Set<ImmutableSearchDefinitionWrapper> searchDefinitions, Map<String, ScanType> scanTypeByPartitionId,
			Map<String, ChangeDetectionSearchStrategy> searchStrategyByPartitionId) {
		this.channel = channel;
		this.partitions = ImmutableSet.copyOf(partitions);
		this.searchDefinitions = searchDefinitions;
		this.scanTypeByPartitionId = scanTypeByPartitionId;
		this.searchStrategyByPartitionId = searchStrategyByPartitionId;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof PartitionChangeDetections)) {
			return false;
		}

		PartitionChangeDetections other = (PartitionChangeDetections) obj;
		// The scan type map is left out of equals and hashCode.
		return Objects.equals(channel, other.channel)
				&& Objects.equals(partitions, other.partitions)
				&& Objects.equals(searchDefinitions, other.searchDefinitions)
				&& Objects.equals(searchStrategyByPartitionId, other.searchStrategyByPartitionId);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares. The strategy map stays mutable until
		// copied, so the hash changes after setSearchStrategy; use only immutable copies as keys.
		return Objects.hash(channel, partitions, searchDefinitions, searchStrategyByPartitionId);
	}
}
