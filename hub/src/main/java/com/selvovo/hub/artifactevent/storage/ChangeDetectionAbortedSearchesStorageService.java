/*
 * Declares storage for UUID search ids: storing one, and listing them in pages by offset and
 * limit.
 */
package com.selvovo.hub.artifactevent.storage;

import com.selvovo.hub.model.Page;

import java.util.UUID;

public interface ChangeDetectionAbortedSearchesStorageService {
	Page<UUID> list(int offset, int limit);

	void store(UUID searchId);
}
