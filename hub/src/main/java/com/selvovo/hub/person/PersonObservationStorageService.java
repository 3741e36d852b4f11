package com.selvovo.hub.person;

import com.google.common.collect.Multimap;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stores person observations and answers the queries used for user counting and tracked
 * integrations and repositories.
 */
public interface PersonObservationStorageService {

	void store(PersonObservation personObservation);

	/**
	 * Visit PersonObservationRecords one time each
	 * @param consumer to accept each record
	 */
	void visitAllRecords(Consumer<PersonObservationRecord> consumer);

	/**
	 * Visit PersonObservationRecordsWithMetadata one time each
	 * @param consumer to accept each record
	 */
	void visitAllRecordsIncludingMetadata(Consumer<PersonObservationRecordWithMetadata> consumer);

	/**
	 * Visit PersonObservationRecordsWithMetadata within a date range
	 * @param startingDate the start of the date range
	 * @param endingDate the end of the date range
	 * @param consumer to accept each record
	 */
	void visitRecordsIncludingMetadata(LocalDate startingDate, LocalDate endingDate, Consumer<PersonObservationRecordWithMetadata> consumer);

	/**
	 * Gets the user counts that were tracked.
	 * @return List of UserCountMetrics with the combination integration/repository ids, each with the
	 * count of how many different users were seen.
	 */
	List<UserCountMetric> retrieveUserCountMetric();

	/**
	 * Retrieves the user counts since the given date. For how this is calculated, see retrieveUserCountMetric().
	 * @param since LocalDate filter for the counted records
	 * @return List of {@link UserCountMetric}
	 */
	 List<UserCountMetric> retrieveUserCountMetric(LocalDate since);

	/**
	 * Retrieves a list of IntegrationRecord for all integrations that are tracked.
	 * @return List of IntegrationRecord
	 */
	List<IntegrationRecord> retrieveTrackedIntegrations();

	/**
	 * Get the fields of a tracked repository for a given repository id.
	 * @param repositoryId the id of the repository
	 * @return List of tracked field labels
	 */
	List<String> retrieveTrackedRepositoryFieldLabels(String repositoryId);

	/**
	 * Get all tracked repositories.
	 * @return List of RepositoryRecords for all tracked repositories.
	 */
	List<RepositoryRecord> retrieveTrackedRepositories();

	/**
	 * Get a mapping from repository id to integrations that use it.
	 * @return Multimap where the keys are repository ids and the values are the integrations that use them.
	 */
	Multimap<String, String> getIntegrationsByUsedRepositories();

	/**
	 * Plain id and name pair; neither value is checked for null here.
	 */
	class IntegrationRecord {
		private final String id;
		private final String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public IntegrationRecord(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * Plain id and name pair for a repository; neither value is checked for null here.
	 */
	class RepositoryRecord {
		private final String id;
		private final String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public RepositoryRecord(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
