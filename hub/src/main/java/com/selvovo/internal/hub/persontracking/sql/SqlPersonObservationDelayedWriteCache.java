/*
 * Buffers person observations in memory and writes them in batches. recordObservation files each
 * observation under a key built from its person handle, scenario name, partition label, date and
 * integration ID, and triggers a flush once the cache holds more than the size limit; the
 * processing stop event also flushes. A flush snapshots and empties the cache, merges in any
 * stored observation for each key, and aggregates each group into one observation with summed
 * counts and unioned field sets. It then stores the results in one independent transaction and
 * deletes stored observations older than the retention cutoff.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStopEvent;
import com.selvovo.hub.person.PersonObservation;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SqlPersonObservationDelayedWriteCache implements ProcessingLifecycleListener<ProcessingLifecycleStopEvent> {

	/**
	 * The number of months of observations to keep as a rolling window.
	 */
	static final int OBSERVATION_MONTHS = 24;

	/**
	 * Flush threshold used by the injected constructor; the package-private constructor accepts
	 * another value.
	 */
	static final int DEFAULT_MAXIMUM_CACHE_SIZE = 1000;

	/**
	 * Grouping key whose equality and hash are those of its field list, in the order handle,
	 * scenario name, partition label, date, integration ID. The index constants must match the
	 * order of the add calls in the constructor.
	 */
	private static class PersonObservationKey {
		private static final int KEY_PERSON_HANDLE = 0;
		private static final int KEY_INTEGRATION_SCENARIO_NAME = 1;
		private static final int KEY_COLLECTION_PROJECT_LABEL = 2;
		private static final int KEY_DATE = 3;
		private static final int KEY_INTEGRATION_ID = 4;
		List<Object> fields = new ArrayList<>(4);

		public PersonObservationKey(PersonObservation observation) {
			fields.add(observation.getPersonHandle());
			fields.add(observation.getIntegrationScenarioName());
			fields.add(observation.getCollectionPartitionLabel());
			fields.add(observation.getDate());
			fields.add(observation.getIntegrationId());
		}

		public PersonHandle getPersonHandle() {
			return (PersonHandle) fields.get(KEY_PERSON_HANDLE);
		}

		public Date getDate() {
			return (Date) fields.get(KEY_DATE);
		}

		public String getIntegrationScenarioName() {
			return (String) fields.get(KEY_INTEGRATION_SCENARIO_NAME);
		}

		public String getCollectionProjectLabel() {
			return (String) fields.get(KEY_COLLECTION_PROJECT_LABEL);
		}

		public String getIntegrationId() {
			return (String) fields.get(KEY_INTEGRATION_ID);
		}

		@Override
		public boolean equals(@Nullable Object o) {
			if (o instanceof PersonObservationKey) {
				return fields.equals(((PersonObservationKey) o).fields);
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return fields.hashCode();
		}

	}

	/**
	 * HashMultimap keeps each key–value pair once, so an observation equal to one already held
	 * under the same key is not added again. The synchronized wrapper covers single calls; the
	 * compound copy-and-clear in flush locks on the multimap itself.
	 */
	private final Multimap<PersonObservationKey, PersonObservation> observations = Multimaps
			.synchronizedMultimap(HashMultimap.create());
	private final int maximumCacheSize;
	private final TransactionalExecutor transactionalExecutor;
	private final SqlPersonObservationAndHandleStore observationAndHandleStore;
	private final SqlPersonObservationStore observationStore;

	@Inject
	public SqlPersonObservationDelayedWriteCache(TransactionalExecutor transactionalExecutor,
			SqlPersonObservationAndHandleStore observationAndHandleStore, SqlPersonObservationStore observationStore) {
		this(transactionalExecutor, observationAndHandleStore, observationStore, DEFAULT_MAXIMUM_CACHE_SIZE);
	}

	SqlPersonObservationDelayedWriteCache(TransactionalExecutor transactionalExecutor,
			SqlPersonObservationAndHandleStore observationAndHandleStore, SqlPersonObservationStore observationStore,
			int maximumCacheSize) {
		this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor);
		this.observationAndHandleStore = Preconditions.checkNotNull(observationAndHandleStore);
		this.observationStore = Preconditions.checkNotNull(observationStore);
		this.maximumCacheSize = maximumCacheSize;
	}

	public void recordObservation(PersonObservation personObservation) {
		observations.put(new PersonObservationKey(personObservation), personObservation);
		// size counts key–value pairs, not keys. With the default of 1000, holding a 1001st pair
		// triggers a flush.
		if (observations.size() > maximumCacheSize) {
			// Flush the cache
			flush();
		}
	}

	public void flush() {
		Multimap<PersonObservationKey, PersonObservation> copy;
		// Copying and clearing under one lock means a put from another thread lands either in this
		// snapshot or in the emptied cache, and is never lost between the two steps.
		synchronized (observations) {
			// Take a snapshot and clear the cache while holding the lock
			copy = HashMultimap.create(observations);
			observations.clear();
		}
		// Order matters: stored observations must join the snapshot before aggregation so their
		// counts are included, and pruning runs after the new rows are stored.
		addPreviousObservations(copy);
		flush(aggregate(copy));
		pruneObservations();
	}

	/**
	 * Looks up one stored observation per key by handle, scenario name, partition label and date;
	 * the integration ID is not part of the lookup. Each observation found is filed under a key
	 * built from its own fields.
	 */
	private void addPreviousObservations(Multimap<PersonObservationKey, PersonObservation> observations) {
		// Retrieve any stored observations that will need their counts increased
		List<PersonObservation> previousObservations = observations.keySet().stream()
				.map(key -> observationAndHandleStore.retrieve(key.getPersonHandle(),
						key.getIntegrationScenarioName(), key.getCollectionProjectLabel(), key.getDate()))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
		// Add these in
		previousObservations.forEach(o -> observations.put(new PersonObservationKey(o), o));
	}

	public List<PersonObservation> aggregate(Multimap<PersonObservationKey, PersonObservation> observations) {
		return observations.keySet().stream()
				.map(key -> aggregate(key, observations.get(key)))
				.collect(Collectors.toList());
	}

	/**
	 * The group key supplies most values. Connector and repository labels come from an arbitrary
	 * observation in the group, so if they differ within a group, which one is kept is
	 * unspecified. get cannot fail, because every multimap key has at least one value.
	 */
	private PersonObservation aggregate(PersonObservationKey key, Collection<PersonObservation> observations) {
		PersonObservation sampleObservation = observations.stream().findAny().get();
		return PersonObservation.builder()
				.personHandle(key.getPersonHandle())
				.connectorLabel(sampleObservation.getConnectorLabel())
				.repositoryLabel(sampleObservation.getRepositoryLabel())
				.integrationScenarioName(key.getIntegrationScenarioName())
				.collectionPartitionLabel(key.getCollectionProjectLabel())
				.date(key.getDate())
				.repositoryFields(collectRepositoryFields(observations))
				.modelFields(collectModelFields(observations))
				.count(collectCount(observations))
				.integrationId(key.getIntegrationId())
				.repositoryId(key.getPersonHandle().getRepositoryHandle().getId())
				.create();
	}

	private Set<String> collectRepositoryFields(Collection<PersonObservation> observations) {
		return observations.stream()
				.flatMap(o -> o.getRepositoryFields().stream())
				.collect(Collectors.toSet());
	}

	private Set<String> collectModelFields(Collection<PersonObservation> observations) {
		return observations.stream()
				.flatMap(o -> o.getModelFields().stream())
				.collect(Collectors.toSet());
	}

	/**
	 * For example, two cached observations with counts 2 and 3 plus a stored one with count 5
	 * aggregate to 10.
	 */
	private int collectCount(Collection<PersonObservation> observations) {
		return observations.stream()
				.mapToInt(PersonObservation::getCount)
				.sum();
	}

	private void pruneObservations() {
		transactionalExecutor.invokeInIndependentTransaction(() -> {
			observationStore.removeBefore(getObservationCutoffDate());
			return null;
		});
	}

	/**
	 * Midnight UTC on the first day of the month 24 months back. For example, on the 15th of a
	 * month the cutoff is the 1st of that month two years earlier.
	 */
	private Date getObservationCutoffDate() {
		return Date.from(LocalDate.now(ZoneOffset.UTC).minusMonths(OBSERVATION_MONTHS).withDayOfMonth(1)
				.atStartOfDay()
				.toInstant(ZoneOffset.UTC));
	}

	/**
	 * All aggregated observations are stored in one independent transaction, each through store,
	 * which assigns a new row ID.
	 */
	private void flush(List<PersonObservation> observationsToRecord) {
		transactionalExecutor.invokeInIndependentTransaction(() -> {
			for (PersonObservation observation : observationsToRecord) {
				observationAndHandleStore.store(observation);
			}
			return null;
		});
	}

	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleStopEvent event) {
		flush();
	}

}
