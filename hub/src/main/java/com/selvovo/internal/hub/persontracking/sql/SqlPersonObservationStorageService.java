/*
 * Buffers incoming person observations and answers queries about stored observations, users,
 * integrations and repositories. Writes go only to the observation delayed-write cache. Every read
 * method first calls flush, which pushes pending observations and then pending associations to
 * storage, so results include everything passed to store before the call. Reads then go to the
 * observation store, and the record converter maps each row to the type handed to the caller's
 * consumer. Visits that include metadata ask the metadata retrieval service to retrieve person
 * metadata before any rows are visited.
 */
package com.selvovo.internal.hub.persontracking.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Multimap;
import com.selvovo.hub.person.PersonMetadataRetrievalService;
import com.selvovo.hub.person.PersonObservation;
import com.selvovo.hub.person.PersonObservationRecord;
import com.selvovo.hub.person.PersonObservationRecordWithMetadata;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.UserCountMetric;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlPersonObservationStorageService implements PersonObservationStorageService {

	/**
	 * Holds observations passed to store until the next read method flushes them.
	 */
	private final SqlPersonObservationDelayedWriteCache observationDelayedWriteCache;
	/**
	 * Flushed by every read after the observation cache; nothing in this class adds entries to it.
	 */
	private final SqlPersonAssociationDelayedWriteCache associationDelayedWriteCache;
	private final SqlPersonObservationStore personObservationStore;
	/**
	 * Supplies the row mappers, convert for plain records and convertIncludingMetadata for records
	 * with metadata.
	 */
	private final PersonObservationRecordConverter personObservationRecordConverter;
	private final PersonMetadataRetrievalService personMetadataRetrievalService;

	@Inject
	SqlPersonObservationStorageService(SqlPersonObservationDelayedWriteCache delayedWriteCache,
			SqlPersonAssociationDelayedWriteCache associationDelayedWriteCache,
			SqlPersonObservationStore personObservationStore,
			PersonObservationRecordConverter personObservationRecordConverter,
			PersonMetadataRetrievalService personMetadataRetrievalService) {
		super();
		this.observationDelayedWriteCache = checkNotNull(delayedWriteCache);
		this.associationDelayedWriteCache = checkNotNull(associationDelayedWriteCache);
		this.personObservationStore = checkNotNull(personObservationStore);
		this.personObservationRecordConverter = checkNotNull(personObservationRecordConverter);
		this.personMetadataRetrievalService = personMetadataRetrievalService;
	}

	@Override
	public void store(PersonObservation personObservation) {
		checkNotNull(personObservation, "Must provide a personObservation");
		// Only buffers the observation, so it reaches the store on the next flush; any read made
		// afterwards sees it because reads flush first.
		observationDelayedWriteCache.recordObservation(personObservation);
	}

	@Override
	public void visitAllRecords(Consumer<PersonObservationRecord> rowConsumer) {
		// Flushing first makes the visit cover observations stored earlier through store.
		flush();
		personObservationStore.visit(personObservationRecordConverter::convert, rowConsumer);
	}

	@Override
	public void visitAllRecordsIncludingMetadata(Consumer<PersonObservationRecordWithMetadata> rowConsumer) {
		flush();
		// Metadata is retrieved after the flush and before any row is converted with metadata.
		personMetadataRetrievalService.retrievePersonMetadata();
		personObservationStore.visit(personObservationRecordConverter::convertIncludingMetadata, rowConsumer);
	}

	@Override
	public void visitRecordsIncludingMetadata(LocalDate startDate, LocalDate endDate,
			Consumer<PersonObservationRecordWithMetadata> rowConsumer) {
		flush();
		personMetadataRetrievalService.retrievePersonMetadata();
		// Works like the full metadata visit but passes startDate and endDate so the store limits
		// the visited rows to that range.
		personObservationStore.visitWithinDateRange(personObservationRecordConverter::convertIncludingMetadata,
				startDate, endDate, rowConsumer);
	}

	@Override
	public List<UserCountMetric> retrieveUserCountMetric() {
		flush();
		return personObservationStore.retrieveUserCountMetric();
	}

	@Override
	public List<UserCountMetric> retrieveUserCountMetric(LocalDate earliestDate) {
		flush();
		return personObservationStore.retrieveUserCountMetric(earliestDate);
	}

	@Override
	public List<IntegrationRecord> retrieveTrackedIntegrations() {
		flush();
		return personObservationStore.retrieveTrackedIntegrations();
	}

	@Override
	public List<String> retrieveTrackedRepositoryFieldLabels(String repositoryId) {
		flush();
		return personObservationStore.retrieveTrackedRepositoryFieldLabels(repositoryId);
	}

	@Override
	public List<RepositoryRecord> retrieveTrackedRepositories() {
		flush();
		return personObservationStore.retrieveTrackedRepositories();
	}

	@Override
	public Multimap<String, String> getIntegrationsByUsedRepositories() {
		flush();
		return personObservationStore.getIntegrationsByUsedRepositories();
	}

	private void flush() {
		// observations are flushed before associations
		observationDelayedWriteCache.flush();
		// Runs second, after the pending observations have been written.
		associationDelayedWriteCache.flush();
	}
}
