package com.selvovo.internal.services.sql.artifact.tracking;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.integration.Integration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.hub.gateway.ArtifactUpdateIntegrationStyleConfiguration;
import com.selvovo.services.artifact.ArtifactHandleVisitor;
import com.selvovo.services.artifact.ArtifactTrackingService;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Artifact tracking (131) on Derby through the Spring-wired SQL tracking service and the hub's changelogs.
 */
class SqlArtifactTrackingServiceDerbyTest {

	private static DerbyHubStorage storage;
	private static ArtifactTrackingService service;
	private static ArtifactConnector connector;
	private static ArtifactRepository repository;

	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.services.sql.artifact.tracking.ArtifactTrackingChangelogProvider",
				"com.selvovo.internal.services.sql.artifact.tracking.SqlArtifactTrackingStatementsConfiguration",
				"com.selvovo.internal.services.sql.artifact.tracking.SqlArtifactTrackingService");
		service = storage.bean(ArtifactTrackingService.class);
		connector = storage.connectorRegistry().getConnector(SqlConnector.KIND);
		repository = ArtifactRepository.builder(connector).location("jdbc:derby:memory:tracked").create();
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void storedHandlesAreTrackedPerIntegrationUntilRemoved() {
		Integration integration = integration();
		Integration other = integration();
		ArtifactHandle handle = handle(1);

		service.store(integration, handle, Instant.ofEpochMilli(1000), Optional.of("left"));

		assertThat(service.isTracked(integration, handle)).isTrue();
		assertThat(service.isTracked(integration, handle(2))).isFalse();
		assertThat(service.isTracked(other, handle)).isFalse();

		service.remove(integration, handle);
		assertThat(service.isTracked(integration, handle)).isFalse();
		// removing what is not tracked is no error
		service.remove(integration, handle);
	}

	@Test
	void handlesBeforeAnInstantAreVisitedInTheGivenCollectionsOrWithoutCollection() {
		Integration integration = integration();
		service.store(integration, handle(1), Instant.ofEpochMilli(1000), Optional.of("left"));
		service.store(integration, handle(2), Instant.ofEpochMilli(1000), Optional.of("right"));
		service.store(integration, handle(3), Instant.ofEpochMilli(1000), Optional.empty());
		service.store(integration, handle(4), Instant.ofEpochMilli(5000), Optional.of("left"));
		// a second store updates the time of the tracked handle instead of adding another
		service.store(integration, handle(5), Instant.ofEpochMilli(1000), Optional.of("left"));
		service.store(integration, handle(5), Instant.ofEpochMilli(9000), Optional.of("left"));
		service.store(integration(), handle(6), Instant.ofEpochMilli(1000), Optional.of("left"));

		assertThat(visitBefore(integration, 2000, ImmutableSet.of("left"), Integer.MAX_VALUE))
				.containsExactlyInAnyOrder(handle(1), handle(3));
		assertThat(visitBefore(integration, 2000, ImmutableSet.of("left", "right"), Integer.MAX_VALUE))
				.containsExactlyInAnyOrder(handle(1), handle(2), handle(3));
		assertThat(visitBefore(integration, 10000, ImmutableSet.of("left"), Integer.MAX_VALUE))
				.containsExactlyInAnyOrder(handle(1), handle(3), handle(4), handle(5));
		// a visitor that refuses a handle gets no more
		assertThat(visitBefore(integration, 10000, ImmutableSet.of("left"), 1)).hasSize(1);
	}

	private List<ArtifactHandle> visitBefore(Integration integration, long before, ImmutableSet<String> collections,
			int accepted) {
		List<ArtifactHandle> visited = new ArrayList<>();
		service.visitArtifactHandlesBefore(integration, Instant.ofEpochMilli(before), collections, new ArtifactHandleVisitor() {
			@Override
			public boolean accept(ArtifactHandle handle) {
				visited.add(handle);
				return visited.size() < accepted;
			}
		});
		return visited;
	}

	private static Integration integration() {
		return Integration.builder().name("tracking")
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
