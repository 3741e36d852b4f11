package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide registry of per-repository attachment locks, handed out so that uploads to the same
 * location and user are serialized.
 */
public class AttachmentSessionManager {
	private static final AttachmentSessionManager INSTANCE = new AttachmentSessionManager();

	private final ReentrantLock sessionsLock = new ReentrantLock();
	/**
	 * Keyed by a hash of location and username, so two repositories whose hashes collide share one
	 * lock. Entries are never removed, so the map grows with each distinct repository.
	 */
	private final Map<Integer, ReentrantLock> sessions = new HashMap<Integer, ReentrantLock>();

	private AttachmentSessionManager() {
		// singleton
	}

	/**
	 * Gets a reentrant lock associated with the repository's unique identifier (based on normalized repository location
	 * and username).
	 * 
	 * @param repository
	 *            repository to get the attachment lock for
	 * 
	 * @return thread-safe (reentrant) lock for attachment uploads
	 */
	public ReentrantLock getAttachmentSessionLock(ArtifactRepository repository) {
		// Only the map lookup runs under sessionsLock; the returned per-repository lock is held by
		// the caller, not here.
		lockSessionsLock();
		try {
			int key = Objects.hash(repository.getNormalizedLocation(), repository.getUsername());

			// Returns the same lock instance for every later call with an equal key, which is what
			// makes it usable for mutual exclusion.
			return sessions.computeIfAbsent(key, id -> new ReentrantLock());
		} finally {
			sessionsLock.unlock();
		}
	}

	private void lockSessionsLock() {
		try {
			// Waits up to 10 seconds for the map lock and fails with a ConnectorException instead
			// of blocking forever.
			if (!sessionsLock.tryLock(10, TimeUnit.SECONDS)) {
				throw new ConnectorException("Timed out trying to lock sessions.");
			}
		} catch (InterruptedException ex) {
			ConnectorInterruptedException.handleInterruptedException(ex);
		}
	}

	public static AttachmentSessionManager instance() {
		return INSTANCE;
	}
}
