package com.selvovo.internal.hub.joint.artifacts.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.joint.artifacts.JointArtifactStorageService;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCache;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCacheFactory;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.hub.gateway.ArtifactUpdateIntegrationStyleConfiguration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Artifact-keyed stores on Derby through their Spring-wired SQL services and the hub's changelogs: joint artifacts
 * (121) and the search result cache (128).
 */
class JointArtifactAndSearchResultStorageDerbyTest {

	/**
	 * Shared by both tests, so every handle uses the same connector and repository.
	 */
	private static DerbyHubStorage storage;
	private static ArtifactConnector connector;
	private static ArtifactRepository repository;

	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.hub.joint.artifacts.sql.JointArtifactsChangelogProvider",
				"com.selvovo.internal.hub.joint.artifacts.sql.SqlJointArtifactStorageStatements",
				"com.selvovo.internal.hub.joint.artifacts.sql.SqlJointArtifactStorageService",
				"com.selvovo.internal.hub.referenced.artifacts.sql.ArtifactSearchResultCacheLiquibaseChangelogProvider",
				"com.selvovo.internal.hub.referenced.artifacts.sql.ArtifactSearchResultSqlStatementsConfiguration",
				"com.selvovo.internal.hub.referenced.artifacts.sql.SqlArtifactSearchResultMetrics",
				"com.selvovo.internal.hub.referenced.artifacts.sql.SqlArtifactSearchResultCacheFactory",
				"com.selvovo.hub.sql.hashing.EntityIndexHasher");
		connector = storage.connectorRegistry().getConnector(SqlConnector.KIND);
		repository = ArtifactRepository.builder(connector).location("jdbc:derby:memory:joint").create();
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void jointArtifactsAreReplacedPerSourceAndFoundBackFromTheJoint() {
		JointArtifactStorageService service = storage.bean(JointArtifactStorageService.class);
		// One instance is reused for all calls that must see each other's rows.
		Integration integration = integration();
		// more than the 200 rows after which the insert batch is flushed
		List<ArtifactHandle> many = LongStream.rangeClosed(100, 450).mapToObj(id -> handle("TICKET", id))
				.collect(Collectors.toList());

		// Stores 351 joints, ids 100 to 450, for source 1.
		service.store(integration, handle("TICKET", 1), many);
		service.store(integration, handle("TICKET", 2), List.of(handle("TICKET", 100)));
		// A separately built Integration, though named alike, is kept apart: source 3 is never
		// visited through integration.
		service.store(integration(), handle("TICKET", 3), List.of(handle("TICKET", 100)));

		assertThat(service.listJointsArtifacts(integration, handle("TICKET", 1))).containsExactlyInAnyOrderElementsOf(many);
		// TICKET 100 is a joint of sources 1 and 2.
		assertThat(visitSources(service, integration, handle("TICKET", 100), Integer.MAX_VALUE))
				.containsExactlyInAnyOrder(handle("TICKET", 1), handle("TICKET", 2));
		// a visitor that refuses gets no more
		assertThat(visitSources(service, integration, handle("TICKET", 100), 1)).hasSize(1);

		// a new list replaces the old one; an empty one clears it
		service.store(integration, handle("TICKET", 1), List.of(handle("TICKET", 7)));
		assertThat(service.listJointsArtifacts(integration, handle("TICKET", 1))).containsExactly(handle("TICKET", 7));
		// An empty list removes all of source 1's joints, so only source 2 still leads to TICKET
		// 100.
		service.store(integration, handle("TICKET", 1), List.of());
		assertThat(service.listJointsArtifacts(integration, handle("TICKET", 1))).isEmpty();
		assertThat(visitSources(service, integration, handle("TICKET", 100), Integer.MAX_VALUE))
				.containsExactly(handle("TICKET", 2));
	}

	@Test
	void searchResultsAreUpsertedLookedUpAndExpiredPerScope() throws Exception {
		ArtifactSearchResultCacheFactory factory = storage.bean(ArtifactSearchResultCacheFactory.class);
		// The two caches differ only in table, so the formatted id T-1 is held separately in each.
		ArtifactSearchResultCache tickets = factory.create(ArtifactSearchResultScope.of(repository.toHandle(),
				handle("TICKET", 0)));
		ArtifactSearchResultCache bugs = factory.create(ArtifactSearchResultScope.of(repository.toHandle(),
				handle("BUG", 0)));

		tickets.store(ArtifactSearchResult.create(handle("TICKET", 1), "T-1", Revision.numberBased(1)));
		// The sleeps keep store times apart, so findMostRecent has a single answer.
		Thread.sleep(5);
		tickets.store(ArtifactSearchResult.create(handle("TICKET", 2), "T-2", Revision.numberBased(1)));
		bugs.store(ArtifactSearchResult.create(handle("BUG", 1), "T-1", Revision.numberBased(9)));
		Thread.sleep(5);
		// the same formatted id again updates the row, and makes it the most recent
		tickets.store(ArtifactSearchResult.create(handle("TICKET", 1), "T-1", Revision.numberBased(2)));

		// The upsert replaced revision 1 with revision 2 under the same formatted id.
		ArtifactSearchResult found = tickets.lookup("T-1").orElseThrow();
		assertThat(found.getArtifactHandle()).isEqualTo(handle("TICKET", 1));
		assertThat(found.getRevision()).isEqualTo(Revision.numberBased(2));
		assertThat(tickets.findMostRecent().orElseThrow().getFormattedId()).isEqualTo("T-1");
		assertThat(bugs.lookup("T-1").orElseThrow().getArtifactHandle()).isEqualTo(handle("BUG", 1));
		assertThat(tickets.lookup("T-3")).isEmpty();

		// Expiring clears only the tickets scope; bugs keeps its entry.
		tickets.expire();
		assertThat(tickets.lookup("T-1")).isEmpty();
		assertThat(tickets.findMostRecent()).isEmpty();
		assertThat(bugs.lookup("T-1")).isPresent();
	}

	private static List<ArtifactHandle> visitSources(JointArtifactStorageService service, Integration integration,
			ArtifactHandle joint, int accepted) {
		List<ArtifactHandle> visited = new ArrayList<>();
		service.visitSourceArtifactsWithJoint(integration, joint, handle -> {
			visited.add(handle);
			// Returning false stops the visit: with accepted 1, the first handle ends it.
			return visited.size() < accepted;
		});
		return visited;
	}

	private static Integration integration() {
		return Integration.builder().name("joint")
				.integrationStyle(ArtifactUpdateIntegrationStyleConfiguration.ARTIFACT_UPDATE_INTEGRATION_STYLE).create();
	}

	/**
	 * Identity is catalog, schema APP, table and id, so equal arguments give equal handles.
	 */
	private static ArtifactHandle handle(String table, long id) {
		return ArtifactHandle.builder(connector, repository)
				.setAttribute(SqlArtifactHandleSchema.CATALOG, SqlConnectorConstants.VALUE_NONE)
				.setAttribute(SqlArtifactHandleSchema.SCHEMA, ValueWithLabel.create("APP"))
				.setAttribute(SqlArtifactHandleSchema.TABLE, ValueWithLabel.create(table))
				.setAttribute(SqlArtifactHandleSchema.ID, id).create();
	}
}
