package com.selvovo.internal.hub.persontracking.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.person.PersonHandleStorageService;
import com.selvovo.hub.person.PersonObservation;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettings.CategorizedField;
import com.selvovo.hub.person.settings.UserCountSettings.FieldCategory;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Person handles and their reconciliation for the user count (057/125) on Derby, through the Spring-wired SQL person
 * stores and the hub's person changelogs.
 */
class PersonReconciliationDerbyTest {

	/** Observations are kept by the first day of their UTC month, for a rolling 24 months. */
	private static final LocalDate MONTH = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).minusMonths(2);

	/**
	 * Static, so all tests share one database and one set of handles; each test uses different
	 * names to keep them apart.
	 */
	private static DerbyHubStorage storage;
	private static PersonHandleStorageService handles;
	private static SqlPersonObservationDelayedWriteCache observations;
	private static SqlUserCountService userCounts;
	private static ArtifactConnector connector;
	private static ArtifactRepository repository;

	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.hub.persontracking.sql.PersonChangelogProvider",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandlePopulateRepositoryIdColumnChange",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandlePopulateRepositoryIdColumnChangeStatements",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandlePopulateSearchTextColumnChange",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandleSplitEmailLocalPartAndDomainMigration",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationAddPrimaryKeyMigration",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationRepoFieldsMigration",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandleSerializationService",
				"com.selvovo.internal.hub.persontracking.sql.PersonHandleSearchTextService",
				"com.selvovo.internal.hub.persontracking.sql.PersonHandleEmailBuilder",
				"com.selvovo.internal.hub.persontracking.sql.PersonHandleRecordConverter",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandleStorageStatementsConfiguration",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonHandleStore",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationStoreStatementsConfiguration",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationStore",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationRepoFieldsStore",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationDelayedWriteCache",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonAssociationDelayedWriteCache",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonAssociationStore",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationRepoFieldsStoreStatements",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonObservationAndHandleStore",
				"com.selvovo.internal.hub.persontracking.sql.SqlPersonAssociationAndHandleStore",
				"com.selvovo.internal.hub.persontracking.sql.DefaultSqlPersonAssociationStorageStatements",
				"com.selvovo.internal.hub.persontracking.sql.SqlUserCountStatementsConfiguration",
				"com.selvovo.internal.hub.persontracking.sql.SqlUserCountService",
				"com.selvovo.hub.sql.serialization.StringCompressionService",
				"com.selvovo.hub.person.PersonHandleSerializer",
				"com.selvovo.hub.serialization.SerializationConfigurators");
		handles = storage.bean(PersonHandleStorageService.class);
		observations = storage.bean(SqlPersonObservationDelayedWriteCache.class);
		userCounts = storage.bean(SqlUserCountService.class);
		connector = storage.connectorRegistry().getConnector("com.selvovo.connector.asana");
		// Its repository id keys observations, category settings and overrides alike.
		repository = ArtifactRepository.builder(connector).location("https://asana.example").create();
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void aPersonHandleGetsOneStableIdAndOverridesAreValidOnlyBetweenStoredHandlesOfTheirRepositories() {
		PersonHandle ann = person("ann");
		String annId = handles.getOrCreateHandleId(ann);

		// A rebuilt handle with the same id maps to the existing handle id rather than creating
		// another.
		assertThat(handles.getOrCreateHandleId(person("ann"))).isEqualTo(annId);
		assertThat(handles.getHandleId(ann)).contains(annId);
		assertThat(handles.getPersonHandle(annId)).contains(ann);
		// Lookups of an unknown handle or id return empty and create nothing.
		assertThat(handles.getHandleId(person("nobody"))).isEmpty();
		assertThat(handles.getPersonHandle("no-such-id")).isEmpty();

		String bobId = handles.getOrCreateHandleId(person("bob"));
		assertThat(bobId).isNotEqualTo(annId);
		String repositoryId = repository.toHandle().getId();
		assertThat(handles.isPersonOverrideValid(new PersonReconciliationOverride(repositoryId, annId, repositoryId, bobId)))
				.isTrue();
		// An override that names a handle id which was never stored is invalid.
		assertThat(handles.isPersonOverrideValid(new PersonReconciliationOverride(repositoryId, annId, repositoryId, "gone")))
				.isFalse();
		// Invalid when a repository id is not the one the handles belong to, even though both
		// handles exist.
		assertThat(handles.isPersonOverrideValid(new PersonReconciliationOverride("other", annId, repositoryId, bobId)))
				.isFalse();
	}

	@Test
	void observedPersonsAreReconciledByEmailOrUserNameAndLeftOutWhenOnlyWatchersExcludedRequestersOrExcluded() {
		String repositoryId = repository.toHandle().getId();
		observe("carl", "sync", "Assignee");
		observe("dora", "sync", "Watchers");
		observe("emil", "sync", "Watchers", "Assignee");
		observe("fay", "desk", "Requester");
		observe("gus", "muted", "Assignee");
		observe("hal", "sync", "Requester");
		observe("ivy", "sync", MONTH.plusMonths(1).plusDays(19), "Assignee");
		observe("kim", "sync", "Assignee");
		observe("kimberly", "desk", "Assignee");
		observe("jo", "sync", "Assignee");
		observe("jon", "sync", "Assignee");
		// observations wait in the delayed-write cache until flushed
		assertThat(handles.getHandleId(person("jon"))).isEmpty();
		// Flushed before any metadata is set, since id() needs the stored handle.
		observations.flush();
		metadata("kim", "Kim.Lee", "kim");
		// The local parts differ only by case and share example.org, so kim and kimberly reconcile
		// by email into one person.
		metadata("kimberly", "kim.lee", "kimberly");
		// jo has no email and jon an empty one; their user names JO and jo differ only by case, so
		// they reconcile by user name.
		metadata("jo", null, "JO");
		metadata("jon", "", "jo");

		// Watchers counts as a watcher field and Requester as a requester field for this
		// repository; muted is excluded, and desk is an ITSM integration.
		UserCountSettings settings = UserCountSettings.builder()
				.categorizedPersonFieldsPerRepository(ImmutableListMultimap.of(
						repositoryId, new CategorizedField("Watchers", FieldCategory.WATCHER),
						repositoryId, new CategorizedField("Requester", FieldCategory.REQUESTER)))
				.excludedIntegrationIds(ImmutableList.of("muted"))
				.itsmIntegrationIds(ImmutableList.of("desk"))
				.personReconciliationOverrides(ImmutableList.of()).create();

		// the range is half open, and an observation counts from the first day of its month
		assertThat(unreconciled(settings, MONTH, MONTH)).isEmpty();
		// Observations on the 10th are filed under MONTH, which lies before this start; ivy's
		// month, MONTH plus one, is the excluded end.
		assertThat(unreconciled(settings, MONTH.plusDays(1), MONTH.plusMonths(1))).isEmpty();
		// dora is only a watcher and gus is only on the excluded integration; fay is a requester
		// on the ITSM integration and is left out, but hal, a requester elsewhere, counts; emil
		// counts through Assignee despite also being a watcher.
		assertThat(unreconciled(settings, MONTH, MONTH.plusDays(1))).containsExactlyInAnyOrder(
				id("carl"), id("emil"), id("hal"), first("kim", "kimberly"), first("jo", "jon"));
		// Widening to two months adds ivy, observed on the 20th of the next month: 5 + 1 = 6.
		assertThat(unreconciled(settings, MONTH, MONTH.plusMonths(2))).contains(id("ivy")).hasSize(6);
	}

	private static void metadata(String name, String emailLocalPart, String username) {
		String id = id(name);
		storage.bean(SqlPersonHandleStore.class).updateMetadata(id,
				new StoredPersonMetadata(null, null, name, emailLocalPart, "example.org", username, name, id));
	}

	/**
	 * A reconciled group is reported once, under the smallest handle id of its members.
	 */
	private static String first(String name, String other) {
		return Collections.min(ImmutableList.of(id(name), id(other)));
	}

	/**
	 * Flushes first so observations still in the cache count, and fails if any id is visited
	 * twice.
	 */
	private static Set<String> unreconciled(UserCountSettings settings, LocalDate start, LocalDate end) {
		List<String> ids = new ArrayList<>();
		observations.flush();
		userCounts.visitUnreconciledPersonHandleIds(start, end, settings, ids::add);
		assertThat(ids).doesNotHaveDuplicates();
		return ImmutableSet.copyOf(ids);
	}

	private static void observe(String name, String integrationId, String... fields) {
		// The default day is the 10th of MONTH.
		observe(name, integrationId, MONTH.plusDays(9), fields);
	}

	private static void observe(String name, String integrationId, LocalDate day, String... fields) {
		// Timestamped at 01:00 UTC of the given day.
		PersonObservation observation = PersonObservation.builder().personHandle(person(name))
				.date(Date.from(day.atStartOfDay(ZoneOffset.UTC).toInstant().plusSeconds(3600)))
				.repositoryFields(ImmutableSet.copyOf(fields)).modelFields(ImmutableSet.of("person"))
				.integrationScenarioName("scenario").count(1).repositoryLabel("repository").connectorLabel("SQL")
				.collectionPartitionLabel("partition").integrationId(integrationId)
				.repositoryId(repository.toHandle().getId()).create();
		observations.recordObservation(observation);
	}

	private static String id(String name) {
		return handles.getHandleId(person(name)).orElseThrow();
	}

	private static PersonHandle person(String name) {
		// Equal names give equal handles, which the lookups through a rebuilt handle depend on.
		return connector.getArtifactService(repository).newPersonHandleBuilder().id(name).create();
	}
}
