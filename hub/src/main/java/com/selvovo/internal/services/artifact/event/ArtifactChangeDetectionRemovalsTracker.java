/*
 * Hands out one shared monitor object per set of partition IDs, so callers with equal sets
 * synchronize on the same object.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
public class ArtifactChangeDetectionRemovalsTracker {

	private final Map<String, Object> partitionsToLockMap = new ConcurrentHashMap<>();

	public Object getLock(Set<String> partitionIdsForOneSideOfChannel) {
		// computeIfAbsent on a ConcurrentHashMap gives concurrent first callers the same instance.
		// Entries are never removed from this map.
		return partitionsToLockMap.computeIfAbsent(getPartitionIdsString(partitionIdsForOneSideOfChannel),
				s -> new Object());
	}

	// Sorted so the same set of ids always yields the same key
	private String getPartitionIdsString(Set<String> partitionIdsForOneSideOfChannel) {
		// For example, {p2, p1} becomes the key "p1p2".
		return partitionIdsForOneSideOfChannel.stream().sorted().collect(Collectors.joining());
	}

}
