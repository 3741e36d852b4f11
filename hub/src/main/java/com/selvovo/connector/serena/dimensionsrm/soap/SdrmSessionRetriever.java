/*
 * Keeps one server login per repository location and user, shared across the process through a
 * single instance. retrieveSession returns the cached session for the key, or logs in to create
 * it. clearSession drops it so the next retrieval logs in again. Both work on a plain HashMap
 * guarded by one ReentrantLock.
 */
package com.selvovo.connector.serena.dimensionsrm.soap;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.LoginRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.LoginResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmRepositorySchema;

import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class SdrmSessionRetriever {
	private static final SdrmSessionRetriever INSTANCE = new SdrmSessionRetriever(new ReentrantLock());
	
	public static SdrmSessionRetriever getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Keys have the form "[location]:[username]" from getConnectorSessionKey. The map is not
	 * thread-safe by itself, so every access goes through sessionLock.
	 */
	private final Map<String, SdrmSession> sessions = new HashMap<>();
	private final ReentrantLock sessionLock;
	
	@VisibleForTesting
	SdrmSessionRetriever(ReentrantLock sessionLock) {
		this.sessionLock = sessionLock;
	}
	
	SdrmSession retrieveSession(ArtifactRepository repository, SoapClient soapClient, Entity entity) {
		String connectorSessionKey = getConnectorSessionKey(repository);
		
		lockSessionLock();
		try {
			// Login runs inside computeIfAbsent while the lock is held, so callers for the same
			// key wait and reuse one session; if login throws, nothing is stored. Database and
			// project are read from the entity of the first call only, and later entities under
			// that key reuse its session.
			return sessions.computeIfAbsent(connectorSessionKey, s -> login(repository, 
					soapClient, 
					entity.getAttributeChecked(SdrmFields.DATABASE).getLabel(), 
					entity.getAttributeChecked(SdrmFields.PROJECT).getLabel(),
					connectorSessionKey));
		} finally {
			sessionLock.unlock();
		}
	}

	void clearSession(SdrmSession session) {
		lockSessionLock();
		try {
			sessions.remove(session.getConnectorSessionKey());
		} finally {
			sessionLock.unlock();
		}		
	}

	private SdrmSession login(ArtifactRepository repository, SoapClient soapClient, String database, String project, String connectorSessionKey) {
		LoginRequest removalLogin = new LoginRequest(getValue(repository, SdrmRepositorySchema.USERNAME), 
				getValue(repository, SdrmRepositorySchema.PASSWORD), project, database);
		
		SoapRequest request = soapClient.createCall("");
		SoapResponse<LoginResponse> result = request.execute(LoginResponse.class, removalLogin);
		String sessionId = result.getBody().getSessionId();
		
		// A response without a session id fails authentication rather than caching a session that
		// cannot be used.
		if (sessionId == null) {
			throw new AuthenticationFailedException("Session id not returned during login.");
		}
		
		return new SdrmSession(sessionId, connectorSessionKey, ZonedDateTime.now());
	}
	
	private String getValue(ArtifactRepository repository, Field<String> field) {
        return repository.getAttributeChecked(field);
    }

	private String getConnectorSessionKey(ArtifactRepository repository) {
		return MessageFormat.format("[{0}]:[{1}]", repository.getNormalizedLocation(), repository.getUsername());
	}
	
	private void lockSessionLock() {
		try {
			// Waits at most one minute; since one lock covers all keys, a slow login for one
			// repository also delays the others.
			if (!sessionLock.tryLock(1, TimeUnit.MINUTES)) {
				throw new ConnectorException("Timed out waiting for lock.");
			}
		} catch (InterruptedException e) {
			// The interruption is handed to handleInterruptedException and otherwise reported as a
			// ConnectorException with the cause attached.
			ConnectorInterruptedException.handleInterruptedException(e);
			throw new ConnectorException("Interruption occurred retrieving session lock.", e);
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("sessions", sessions)
				.toString();
	}
}
