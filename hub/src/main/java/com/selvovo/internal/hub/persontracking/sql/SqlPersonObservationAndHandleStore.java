/*
 * Stores and looks up person observations in two steps: it first resolves the person handle to its
 * stored handle ID through SqlPersonHandleStore, then delegates to SqlPersonObservationStore with
 * that ID.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.PersonObservation;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlPersonObservationAndHandleStore {
	private final SqlPersonHandleStore handleStore;
	private final SqlPersonObservationStore observationStore;

	@Inject
	public SqlPersonObservationAndHandleStore(SqlPersonHandleStore handleStore,
			SqlPersonObservationStore observationStore) {
		this.handleStore = Preconditions.checkNotNull(handleStore);
		this.observationStore = Preconditions.checkNotNull(observationStore);
	}

	public void store(PersonObservation observation) {
		Preconditions.checkNotNull(observation, "Must provide an observation");
		// Each store call generates a new UUID as the observation's row ID, and creates a handle
		// ID if the handle has none yet.
		String uniqueId = UUID.randomUUID().toString();
		String handleId = handleStore.getOrCreateHandleId(observation.getPersonHandle());
		observationStore.store(new SqlPersonObservationStore.StoredPersonObservation(uniqueId, handleId, observation));
	}

	public Optional<PersonObservation> retrieve(PersonHandle personHandle, String integrationScenarioName,
			String collectionProjectLabel, Date date) {
		// An unknown handle yields an empty result without querying observations. Otherwise the
		// stored row is turned back into an observation using the caller's handle.
		Optional<String> handleId = handleStore.getHandleId(personHandle);
		return handleId.flatMap(h -> observationStore
				.retrieve(h, integrationScenarioName, collectionProjectLabel, date).map(o -> o.toPersonObservation(personHandle)));
	}

}
