package com.selvovo.internal.services.artifact.event;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter.EventState;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeConsequenceService;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.hub.artifactevent.sql.LogicalArtifactDeltaChangeApplier;
import com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventMigrator;
import com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventStorageArtifactHandleDataStore;
import com.selvovo.internal.hub.gateway.ArtifactUpdateIntegrationStyleConfiguration;
import com.selvovo.services.artifact.LogicalArtifactChangeApplier;
import com.selvovo.services.exceptions.ArtifactLockUnavailableException;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.Bean;

/**
 * Artifact events queued, retried, stopped and moved to a changed handle: the event scheduler's rules (056) over the
 * SQL artifact event storage (113) on Derby, Spring-wired, with the hub's changelogs.
 */
class ArtifactEventQueueDerbyTest {

	private static DerbyHubStorage storage;
	private static ArtifactEventStorageService events;
	private static ArtifactEventScheduler scheduler;
	private static ArtifactConnector connector;
	private static ArtifactRepository repository;

	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.hub.artifactevent.sql.ArtifactEventChangelogProvider",
				"com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventStorageStatementsConfiguration",
				"com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventStorageStatisticsStatementsConfiguration",
				"com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventStorageStatisticsService",
				"com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventHashingService",
				"com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventStorageService",
				"com.selvovo.internal.hub.artifactevent.sql.serialization.SqlArtifactEventSerializationService",
				"com.selvovo.hub.sql.serialization.StringCompressionService",
				"com.selvovo.hub.serialization.ApplicationErrorSerializer",
				"com.selvovo.hub.serialization.SerializationConfigurators",
				"com.selvovo.services.artifact.serialization.ArtifactEventSerializer",
				"com.selvovo.services.artifact.serialization.ArtifactChangesSerializer",
				"com.selvovo.internal.services.artifact.event.DefaultArtifactEventSearchTextService",
				"com.selvovo.internal.services.serialization.ApplicationErrorSerializationConfigurator",
				"com.selvovo.internal.services.serialization.ErrorTypeTypeAdapter$Factory",
				"com.selvovo.internal.hub.artifactevent.serialization.ArtifactEventSerializationConfigurator",
				"com.selvovo.internal.hub.context.DefaultHubContextTokenizer",
				"com.selvovo.hub.context.HubContextSerializationConfigurator",
				"com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter$Factory",
				"com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter$Factory",
				"com.selvovo.internal.hub.context.ElementHandleProviderService",
				"com.selvovo.internal.services.artifact.event.ProcessingDelayStrategyConfiguration",
				"com.selvovo.internal.services.artifact.event.ArtifactEventScheduler",
				"com.selvovo.hub.executor.ExecutorShutdownService",
				"com.selvovo.hub.sql.stream.SqlPipelineFactory",
				"com.selvovo.internal.hub.artifactevent.sql.SqlArtifactEventMigrator",
				"com.selvovo.internal.services.artifact.event.ArtifactEventQueueDerbyTest$Errors");
		events = storage.bean(ArtifactEventStorageService.class);
		scheduler = storage.bean(ArtifactEventScheduler.class);
		connector = storage.connectorRegistry().getConnector(SqlConnector.KIND);
		repository = ArtifactRepository.builder(connector).location("jdbc:derby:memory:events").create();
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void aQueuedEventIsNextUntilAFailedAttemptPutsItBackWithABackoffAndStoppingMarksItFailed() {
		Integration integration = integration();
		ArtifactEvent event = changeEvent(1);
		events.add(integration, event);

		ArtifactEventStorageEntry queued = events.getNext(integration, e -> true).get();
		assertThat(queued.getId()).isEqualTo(event.getId());
		assertThat(queued.getProcessingCount()).isZero();
		assertThat(queued.getLastAttempt()).isEmpty();
		assertThat(events.list(integration, handle(1))).extracting(ArtifactEventStorageEntry::getId)
				.containsExactly(event.getId());

		long before = System.currentTimeMillis();
		scheduler.scheduleEventRetry(queued, new IllegalStateException("target down"));
		ArtifactEventStorageEntry retried = events.retrieve(event.getId());
		assertThat(retried.getProcessingCount()).isEqualTo(1);
		assertThat(retried.getLastAttempt()).isPresent();
		// the delay follows the count of attempts before this one: 30 s for the first failure
		assertThat(retried.getScheduleTime().getTime() - before).isBetween(30_000L, 31_000L);
		assertThat(retried.hasMaxScheduleTime()).isFalse();
		assertThat(ids(EventState.PENDING, integration)).containsExactly(event.getId());
		assertThat(ids(EventState.WITH_FAILURE, integration)).isEmpty();

		// lock contention is no attempt: count and last attempt stay, only a short delay is applied
		scheduler.scheduleEventRetry(retried, new ArtifactLockUnavailableException());
		ArtifactEventStorageEntry contended = events.retrieve(event.getId());
		assertThat(contended.getProcessingCount()).isEqualTo(1);
		assertThat(contended.getLastAttempt()).isEqualTo(retried.getLastAttempt());
		assertThat(contended.getScheduleTime().getTime() - System.currentTimeMillis()).isBetween(4_000L, 10_000L);

		scheduler.scheduleEventStopped(contended);
		ArtifactEventStorageEntry stopped = events.retrieve(event.getId());
		assertThat(stopped.getProcessingCount()).isEqualTo(2);
		assertThat(stopped.hasMaxScheduleTime()).isTrue();
		assertThat(ids(EventState.WITH_FAILURE, integration)).containsExactly(event.getId());
		assertThat(ids(EventState.PENDING, integration)).isEmpty();

		events.remove(event.getId());
		assertThat(events.getNext(integration, e -> true)).isEmpty();
		// a retry of an event removed meanwhile is dropped; stopping it is an error
		scheduler.scheduleEventRetry(stopped, new IllegalStateException("again"));
		assertThatThrownBy(() -> scheduler.scheduleEventStopped(stopped)).isInstanceOf(NotFoundException.class);
		assertThatThrownBy(() -> events.remove(event.getId())).isInstanceOf(NotFoundException.class);
	}

	@Test
	void dueEventsComeBeforeEventsScheduledLaterAndTheApiLimitHintIsHonoured() {
		Integration integration = integration();
		ArtifactEvent later = changeEvent(1);
		ArtifactEvent due = changeEvent(2);
		events.add(integration, later);
		events.add(integration, due);
		events.add(integration(), changeEvent(3));

		ArtifactEventStorageEntry first = events.getNext(integration, e -> true).get();
		assertThat(first.getId()).isEqualTo(later.getId());
		long before = System.currentTimeMillis();
		scheduler.scheduleEventRetry(first, new ApiLimitExceededException("slow down", 120));
		// the hint above the standard 30 s delay is used
		assertThat(events.retrieve(later.getId()).getScheduleTime().getTime() - before).isBetween(120_000L, 121_000L);

		assertThat(events.getNext(integration, e -> true).get().getId()).isEqualTo(due.getId());
		// a predicate refusing the due event lets the visit reach the one scheduled later
		assertThat(events.getNext(integration, e -> !e.getId().equals(due.getId())).get().getId())
				.isEqualTo(later.getId());
		assertThat(events.retrieveIntegrationIdsHavingEvents()).contains(integration.getId());

		events.removeByIntegrationId(integration.getId());
		assertThat(events.getNext(integration, e -> true)).isEmpty();
	}

	@Test
	void theBackoffGrowsWithEachAttemptFollowsRetryHintsAndStopsAfterTwentyAttempts() {
		ProcessingDelayStrategy strategy = storage.bean(ProcessingDelayStrategy.class);
		long second = TimeUnit.SECONDS.toMillis(1);

		assertThat(strategy.calculateProcessingDelay(0, Optional.empty())).isEqualTo(30 * second);
		assertThat(strategy.calculateProcessingDelay(2, Optional.empty())).isEqualTo(46 * second);
		assertThat(strategy.calculateProcessingDelay(20, Optional.empty())).isEqualTo(30 * second + 160_000 * second);
		assertThat(strategy.calculateProcessingDelay(21, Optional.empty()))
				.isEqualTo(ArtifactEventStorageEntry.SCHEDULING_DELAY_MAX_MILLIS);
		// a short hint in the first attempts grows with the cube of the count, never past the standard delay
		assertThat(strategy.calculateProcessingDelay(2, Optional.of(2 * second))).isEqualTo(16 * second);
		assertThat(strategy.calculateProcessingDelay(2, Optional.of(10 * second))).isEqualTo(46 * second);
		// later, or when longer than the standard delay, the larger of both
		assertThat(strategy.calculateProcessingDelay(3, Optional.of(2 * second))).isEqualTo(111 * second);
		assertThat(strategy.calculateProcessingDelay(1, Optional.of(600 * second))).isEqualTo(600 * second);
		assertThat(strategy.calculateShortProcessingDelay()).isBetween(5 * second, 10 * second - 1);
	}

	@Test
	void aHandleChangeMovesADeltaEventToTheNewHandleWhenItsDeltaHoldsNothingTheChangeAffects() {
		Integration integration = integration();
		ArtifactModel model = ArtifactModel.builder().name("Item")
				.artifactSchema(Schemas.schemaWithFields(Fields.newStringField().identity("title").create())).create();
		ArtifactEvent event = ArtifactEvent.createDeltaEvent(HubContext.empty(), Optional.of(handle(4)), "collection",
				LogicalArtifactDelta.create(model.createWorkingCopy().toLogicalArtifact()), Optional.of("partition"),
				Optional.empty());
		events.add(integration, event);
		ArtifactHandleChangeConsequenceService consequences = mock(ArtifactHandleChangeConsequenceService.class);
		ArtifactHandleChange change = mock(ArtifactHandleChange.class);
		when(consequences.getAffectedIntegrations(change)).thenReturn(Collections.singletonList(integration));
		when(change.apply(handle(4))).thenReturn(Optional.of(handle(5)));

		new SqlArtifactEventStorageArtifactHandleDataStore(
				new LogicalArtifactDeltaChangeApplier(mock(LogicalArtifactChangeApplier.class)), consequences,
				storage.bean(SqlArtifactEventMigrator.class)).apply(change, ProgressTracker.create());

		assertThat(events.retrieve(event.getId()).getArtifactEvent().getArtifactHandle()).contains(handle(5));
		events.removeByIntegrationId(integration.getId());
	}

	/** The application error service, which the executor shutdown of the migrator's pipeline reports to. */
	static class Errors {
		@Bean
		ApplicationErrorService applicationErrorService() {
			return mock(ApplicationErrorService.class);
		}
	}

	private static List<String> ids(EventState state, Integration integration) {
		ArtifactEventStorageFilter filter = ArtifactEventStorageFilter.builder().eventState(state)
				.integrationIds(Collections.singletonList(integration.getId())).create();
		return events.list(0, 10, filter).getItems().stream().map(ArtifactEventStorageEntry::getId)
				.collect(Collectors.toList());
	}

	private static ArtifactEvent changeEvent(long id) {
		return ArtifactEvent.createChangeEvent(HubContext.empty(), handle(id), "collection", "partition");
	}

	private static Integration integration() {
		return Integration.builder().name("events")
				.integrationStyle(ArtifactUpdateIntegrationStyleConfiguration.ARTIFACT_UPDATE_INTEGRATION_STYLE).create();
	}

	private static ArtifactHandle handle(long id) {
		return ArtifactHandle.builder(connector, repository)
				.setAttribute(SqlArtifactHandleSchema.CATALOG, SqlConnectorConstants.VALUE_NONE)
				.setAttribute(SqlArtifactHandleSchema.SCHEMA, ValueWithLabel.create("APP"))
				.setAttribute(SqlArtifactHandleSchema.TABLE, ValueWithLabel.create("TICKET"))
				.setAttribute(SqlArtifactHandleSchema.ID, id).create();
	}
}
