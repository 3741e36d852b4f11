/*
 * Issues search identifiers and records which of them belong to aborted searches. An aborted
 * identifier goes both to the lazily injected cache and to persistent storage, but isAborted
 * consults only the cache.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.storage.ChangeDetectionAbortedSearchesStorageService;

import java.util.UUID;

import javax.inject.Inject;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ChangeDetectionSearchIdentifierManager {
	private final ChangeDetectionSearchIdentifierManagerCache cache;
	private final ChangeDetectionAbortedSearchesStorageService storageService;

	@Inject
	public ChangeDetectionSearchIdentifierManager(@Lazy ChangeDetectionSearchIdentifierManagerCache cache,
			ChangeDetectionAbortedSearchesStorageService storageService) {
		super();
		this.cache = cache;
		this.storageService = storageService;
	}

	/**
	 * Random and independent of the cache; nothing is recorded until a search is marked aborted.
	 */
	public UUID generateIdentifier() {
		return UUID.randomUUID();
	}

	public void addIdentifierToListOfAbortedSearches(UUID identifier) {
		cache.get().put(identifier, identifier);
		storageService.store(identifier);
	}

	/**
	 * Parses the string first, so a malformed identifier throws IllegalArgumentException rather
	 * than returning false.
	 */
	public boolean isAborted(String identifier) {
		return cache.get().getIfPresent(UUID.fromString(identifier)) != null;
	}
}
