package com.selvovo.artifacts.registry;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.codahale.metrics.MetricRegistry;
import com.selvovo.metrics.dropwizard.DropwizardMetricsService;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connector of the build found by kind in the registry the hub builds, running operations through its runtime.
 */
class ConnectorRuntimeTest {

	@Test
	void sqlConnectorFromRegistryCreatesAndRetrievesARowOfAnEmbeddedDatabase(@TempDir Path folder) throws Exception {
		// Sends the Derby log to the temporary folder rather than the working directory.
		System.setProperty("derby.stream.error.file", folder.resolve("derby.log").toString());
		// This in-memory database is created on first connect and is not stored on disk.
		String url = "jdbc:derby:memory:sdktest;create=true";
		// The table is created on a connection that is closed before the connector opens its own;
		// the in-memory database stays in the JVM after that close.
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			// The database generates ID, so the created handle takes its ID from the insert rather
			// than from the working copy.
			statement.executeUpdate("CREATE TABLE TICKET (ID BIGINT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
					+ "TITLE VARCHAR(100))");
		}
		MetricRegistry metrics = new MetricRegistry();
		ConnectorRegistry registry = ConnectorRegistry.builder().metrics(new DropwizardMetricsService(metrics)).create();
		ArtifactConnector connector = registry.getConnector(SqlConnector.KIND);
		// The registry reports into exactly one counter, whose count equals the number of
		// connectors it holds.
		assertThat(metrics.getCounters().values()).singleElement()
				.satisfies(counter -> assertThat(counter.getCount()).isEqualTo(registry.getConnectors().size()));
		ArtifactRepository repository = ArtifactRepository.builder(connector).location(url)
				.setAttribute(SqlFieldTemplates.JDBC_DRIVER, SqlConnectorConstants.DERBY_DRIVER).create();

		assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
		ArtifactService service = connector.getArtifactService(repository);
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		// Catalog, schema and table select the row's table. Derby places tables created without a
		// user or schema into APP.
		scope.setAttribute(SqlFieldTemplates.CATALOG, SqlConnectorConstants.VALUE_NONE);
		scope.setAttribute(SqlFieldTemplates.SCHEMA, ValueWithLabel.create("APP"));
		scope.setAttribute(SqlFieldTemplates.TABLE, ValueWithLabel.create("TICKET"));
		ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
		@SuppressWarnings("unchecked")
		Field<String> title = copy.getSchema().getFieldByIdentity("TITLE");
		copy.setAttribute(title, "First ticket");

		ArtifactHandle handle = service.createArtifact(copy.toDelta());
		Artifact artifact = service.retrieveArtifact(handle);

		assertThat(handle.getAttribute(SqlArtifactHandleSchema.ID)).isNotNull();
		assertThat(artifact.getAttribute(title)).isEqualTo("First ticket");

		// A handle to the same table with ID -1, which an identity column starting at 1 never
		// produces, must fail as not found and report the repository.
		ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
				.setAttribute(SqlArtifactHandleSchema.CATALOG, handle.getAttribute(SqlArtifactHandleSchema.CATALOG))
				.setAttribute(SqlArtifactHandleSchema.SCHEMA, handle.getAttribute(SqlArtifactHandleSchema.SCHEMA))
				.setAttribute(SqlArtifactHandleSchema.TABLE, handle.getAttribute(SqlArtifactHandleSchema.TABLE))
				.setAttribute(SqlArtifactHandleSchema.ID, -1L).create();
		assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOfSatisfying(
				ArtifactNotFoundException.class,
				e -> assertThat(e.getRepositoryHandle()).isEqualTo(repository.toHandle()));
	}

	@Test
	void unknownKindIsRefused() {
		ConnectorRegistry registry = ConnectorRegistry.builder().create();

		assertThatThrownBy(() -> registry.getConnector("com.selvovo.connector.none"))
				.isInstanceOf(UnrecognizedConnectorKindException.class)
				.hasMessageContaining("com.selvovo.connector.none");
	}
}
