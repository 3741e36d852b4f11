/*
 * Declares storage operations for artifact events kept per integration: adding (plain or with
 * priority), fetching the next entry matching a predicate, visiting entries in batches, and
 * updating, retrieving and removing by id. It also lists entries in pages under an
 * ArtifactEventStorageFilter, schedules the entries a filter selects, and reports counts and the
 * earliest schedule time.
 */
package com.selvovo.hub.artifactevent.storage;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public interface ArtifactEventStorageService {

	@FunctionalInterface
	static interface EntryVisitor {
		/**
		 * Called once per entry by visitEntries; the boolean it returns goes back to the
		 * implementation.
		 */
		boolean accept(ArtifactEventStorageEntry entry);
	}

	void add(Integration integration, ArtifactEvent artifactEvent);

	Optional<ArtifactEventStorageEntry> getNext(Integration integration,
			Predicate<ArtifactEventStorageEntry> selector);

	void visitEntries(Integration integration, EntryVisitor visitor, int batch);

	/**
	 * The operations taking an id, namely remove, update and retrieve, declare NotFoundException
	 * for an unknown entry.
	 */
	void remove(String id) throws NotFoundException;

	void removeAll();

	void removeByIntegrationId(String integrationId);

	Set<String> retrieveIntegrationIdsHavingEvents();

	void update(ArtifactEventStorageEntry entry) throws NotFoundException;

	ArtifactEventStorageEntry retrieve(String id) throws NotFoundException;

	List<ArtifactEventStorageEntry> list(Integration integration,
			ArtifactHandle artifactHandle);

	/**
	 * Pages by separate schedule-time and priority offsets rather than a single position, unlike
	 * listForDeletion, which takes a plain offset and limit.
	 */
	Page<ArtifactEventStorageEntry> list(int scheduleTimeOffset, int priorityOffset,
			ArtifactEventStorageFilter filter);

	Page<ArtifactEventStorageEntry> listForDeletion(int offset, int limit, ArtifactEventStorageFilter filter);

	/**
	 * Takes the same filter type as the listing methods, together with the schedule time and
	 * priority to apply and a limit.
	 */
	int schedule(ArtifactEventStorageFilter filter, Date scheduleTime, int priority, int limit);

	Optional<Date> retrieveEarliestScheduleTime();

	ArtifactEventStorageCounts retrieveCounts();

	void addWithPriority(Integration integration, ArtifactEvent artifactEvent);
}
