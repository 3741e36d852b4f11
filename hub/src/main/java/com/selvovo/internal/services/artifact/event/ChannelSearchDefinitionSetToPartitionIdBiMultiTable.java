/*
 * Keeps a two-way index, per channel, between sets of search definitions and the collection
 * partition ids they use. One multimap maps a channel and partition id pair to every
 * search-definition set registered for it. The other maps a channel and search-definition set pair
 * to its partition ids. Every mutating method updates both maps, so lookups in either direction
 * agree. The keys reuse AbstractMap.SimpleEntry equality, so two keys match when their channel ids
 * and values are equal.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.SearchDefinition;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Set;

class ChannelSearchDefinitionSetToPartitionIdBiMultiTable {

	private static class ChannelPartitionKey extends AbstractMap.SimpleEntry<String, String> {
		private static final long serialVersionUID = 1L;

		public ChannelPartitionKey(String channelId, String partitionId) {
			super(channelId, partitionId);
		}
	}

	private static class ChannelSearchDefinitionsKey extends AbstractMap.SimpleEntry<String, Set<SearchDefinition>> {
		private static final long serialVersionUID = 1L;

		public ChannelSearchDefinitionsKey(String channelId, Set<SearchDefinition> searchDefinitions) {
			super(channelId, searchDefinitions);
		}
	}

	/**
	 * HashMultimap keeps each distinct value once per key, so registering the same set for a
	 * partition twice adds nothing.
	 */
	private final Multimap<ChannelPartitionKey, Set<SearchDefinition>> searchDefinitionsByCollectionPartitionId = HashMultimap
			.create();

	private final Multimap<ChannelSearchDefinitionsKey, String> partitionIdsBySearchDefinitions = HashMultimap.create();

	Collection<Set<SearchDefinition>> getSearchDefinitionsByPartitionId(String channelId, String partitionId) {
		return searchDefinitionsByCollectionPartitionId.get(new ChannelPartitionKey(channelId, partitionId));
	}

	/**
	 * Example: channel c, set S and partitions {p1, p2} store S under (c, p1) and (c, p2), and p1
	 * and p2 under (c, S).
	 */
	void add(String channelId, Set<SearchDefinition> searchDefinitions, Set<String> collectionPartitionIds) {
		collectionPartitionIds.stream().forEach(
				partitionId -> searchDefinitionsByCollectionPartitionId.put(
						new ChannelPartitionKey(channelId, partitionId), searchDefinitions));

		partitionIdsBySearchDefinitions.putAll(
				new ChannelSearchDefinitionsKey(channelId, searchDefinitions), collectionPartitionIds);
	}

	/**
	 * This method can be used when an existing set of search definitions is passed a second time but contains
	 * additional search definitions that should use the same partitions.
	 */
	void copyPartitionIdsToNewSearchDefinitionSet(String channelId, Set<SearchDefinition> oldSearchDefinitions,
			Set<SearchDefinition> newSearchDefinitions) {
		// The lookup matches the old set by content; if that set was never added the result is
		// empty and nothing is copied, and the old set's entries are kept.
		Collection<String> partitionIds = partitionIdsBySearchDefinitions.get(new ChannelSearchDefinitionsKey(
				channelId, oldSearchDefinitions));
		partitionIdsBySearchDefinitions.putAll(new ChannelSearchDefinitionsKey(channelId, newSearchDefinitions),
				partitionIds);
		partitionIds.stream().forEach(
				partitionId -> searchDefinitionsByCollectionPartitionId.put(
						new ChannelPartitionKey(channelId, partitionId), newSearchDefinitions));
	}

	void removeSearchDefinitionSet(String channelId, Set<SearchDefinition> searchDefinitions) {
		ChannelSearchDefinitionsKey channelSearchDefinitionsKey = new ChannelSearchDefinitionsKey(channelId,
				searchDefinitions);
		// Only this set is removed from each partition's entries, so other sets on the same
		// partition remain; the reverse entry is dropped afterwards because its partition ids
		// drive this loop.
		partitionIdsBySearchDefinitions.get(channelSearchDefinitionsKey).stream().forEach(
				partitionId -> searchDefinitionsByCollectionPartitionId.remove(new ChannelPartitionKey(channelId,
						partitionId), searchDefinitions));
		partitionIdsBySearchDefinitions.removeAll(channelSearchDefinitionsKey);
	}
}
