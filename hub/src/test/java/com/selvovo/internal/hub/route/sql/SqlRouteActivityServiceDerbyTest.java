package com.selvovo.internal.hub.route.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.route.RouteActivity;
import com.selvovo.hub.route.RouteActivityService;
import com.selvovo.hub.route.RouteEndpointHashGenerator;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Route activity (110, stored by 129) on Derby through the Spring-wired SQL service and the hub's changelogs.
 */
class SqlRouteActivityServiceDerbyTest {

	/**
	 * All three endpoints reuse one schema; the two targets differ only by name, so each source
	 * and target pair is a separate route.
	 */
	private static final RouteSource SOURCE = new RouteSource("left", Schemas.schemaWithFields());
	private static final RouteTarget RIGHT = new RouteTarget("right", Optional.empty(), Schemas.schemaWithFields());
	private static final RouteTarget OTHER = new RouteTarget("other", Optional.empty(), Schemas.schemaWithFields());

	private static DerbyHubStorage storage;
	private static RouteActivityService service;
	private static RouteEndpointHashGenerator hashes;

	/**
	 * Storage and service are static and shared by every test in the class, so rows left by one
	 * test are visible to the next.
	 */
	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		// Only the listed components are wired, and the service and hash generator fetched below
		// depend on them.
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.hub.route.sql.RouteActivityChangelogProvider",
				"com.selvovo.internal.hub.route.sql.DefaultSqlRouteActivityStatements",
				"com.selvovo.internal.hub.route.sql.SqlContainerAttributeSerializationService",
				"com.selvovo.internal.hub.route.sql.SqlRouteActivityService",
				"com.selvovo.hub.route.RouteEndpointHashGenerator",
				"com.selvovo.hub.sql.serialization.StringCompressionService",
				"com.selvovo.hub.serialization.EntitySerializationService",
				"com.selvovo.hub.serialization.SerializationConfigurators");
		service = storage.bean(RouteActivityService.class);
		hashes = storage.bean(RouteEndpointHashGenerator.class);
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void activityIsKeptOncePerRouteAndIntegrationAndRemovedByIntegration() throws Exception {
		service.storeActivity("i1", SOURCE, RIGHT);
		Date first = lastProcessed("i1", RIGHT).orElseThrow();
		// Without the pause, both stores can land in the same millisecond and the isAfter check
		// below fails.
		Thread.sleep(5);
		// the same route again refreshes its time instead of adding a row
		service.storeActivity("i1", SOURCE, RIGHT);
		service.storeActivity("i1", SOURCE, OTHER);
		service.storeActivity("i2", SOURCE, RIGHT);
		service.storeActivity("i3", SOURCE, RIGHT);

		assertThat(lastProcessed("i1", RIGHT).orElseThrow()).isAfter(first);
		assertThat(lastProcessed("i1", OTHER)).isPresent();
		// Four rows: i1 to RIGHT (refreshed, not duplicated), i1 to OTHER, i2 to RIGHT and i3 to
		// RIGHT.
		assertThat(rows()).isEqualTo(4);
		// hashes are keyed by the integration, so another integration's activity is apart
		assertThat(hashes.generate("i1", SOURCE)).isNotEqualTo(hashes.generate("i2", SOURCE));
		assertThat(service.getRouteActivitiesByIntegration("i2").getRouteActivityMap()).hasSize(1);

		// Removal takes a predicate over integration ids; only i1 matches, so i2 and i3 keep their
		// rows.
		service.removeByIntegrationId("i1"::equals);
		assertThat(service.getRouteActivitiesByIntegration("i1").isEmpty()).isTrue();
		assertThat(lastProcessed("i2", RIGHT)).isPresent();
		// nothing matching is no error
		service.removeByIntegrationId(id -> false);

		// Counted with plain SQL, so the table must be empty and not just unreadable through the
		// service.
		service.removeAll();
		assertThat(rows()).isZero();
	}

	/**
	 * Builds both hashes from the integration id, since lookups with another integration's hashes
	 * find nothing.
	 */
	private static Optional<Date> lastProcessed(String integrationId, RouteTarget target) {
		RouteActivity activity = service.getRouteActivitiesByIntegration(integrationId);
		return activity.getLastProcessedTime(hashes.generate(integrationId, SOURCE), hashes.generate(integrationId, target));
	}

	/**
	 * Counts table rows directly, whatever the service groups per integration.
	 */
	private static int rows() throws Exception {
		try (Connection connection = storage.dataSource().getConnection();
				ResultSet resultSet = connection.createStatement().executeQuery("SELECT COUNT(*) FROM ROUTE_ACTIVITY")) {
			resultSet.next();
			return resultSet.getInt(1);
		}
	}
}
