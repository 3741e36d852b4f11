package com.selvovo.internal.services.sql.artifactrevision;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService.CompareResult;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.hub.gateway.ArtifactUpdateIntegrationStyleConfiguration;
import com.selvovo.internal.services.artifact.event.ChangeDetectionSearchIdentifierManager;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Artifact revisions (131) on Derby: how change detection classifies an artifact read again against the revision
 * stored for the integration, through the Spring-wired SQL revision storage, its cache and the aborted-search
 * identifiers (056/113).
 */
class ArtifactRevisionComparisonDerbyTest {

	private static final Field<Revision> REVISION = Fields.newRevisionField().create();

	private static DerbyHubStorage storage;
	private static ArtifactRevisionStorageService revisions;
	private static ChangeDetectionSearchIdentifierManager searches;
	private static ArtifactConnector connector;
	private static ArtifactRepository repository;

	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.services.sql.artifactrevision.ArtifactRevisionChangelogProvider",
				"com.selvovo.internal.services.sql.artifactrevision.SqlArtifactRevisionMigrateIsFromChangeDetectionColumn",
				"com.selvovo.internal.services.sql.artifactrevision.SqlArtifactRevisionStorageStatementsConfiguration",
				"com.selvovo.internal.services.sql.artifactrevision.ArtifactRevisionCacheConfiguration",
				"com.selvovo.internal.services.sql.artifactrevision.ArtifactRevisionCache",
				"com.selvovo.internal.services.sql.artifactrevision.SqlArtifactRevisionStorageService",
				"com.selvovo.internal.hub.artifactevent.sql.AbortedSearchesChangelogProvider",
				"com.selvovo.internal.hub.artifactevent.sql.SqlChangeDetectionAbortedSearchesStorageStatementsConfiguration",
				"com.selvovo.internal.hub.artifactevent.sql.SqlChangeDetectionAbortedSearchesStorageService",
				"com.selvovo.hub.sql.oracle.OraclePaginationStrategy",
				"com.selvovo.internal.hub.artifactevent.sql.AbortedSearchesTruncationDateTracker",
				"com.selvovo.internal.services.artifact.event.ChangeDetectionSearchIdentifierManagerCache",
				"com.selvovo.internal.services.artifact.event.ChangeDetectionSearchIdentifierManager",
				"com.selvovo.internal.hub.process.sql.ProcessLiquibaseChangelogProvider",
				"com.selvovo.internal.hub.process.sql.SqlScheduledProcessStorageServiceStatements",
				"com.selvovo.internal.hub.process.sql.SqlScheduledProcessStorageService",
				"com.selvovo.internal.hub.process.DefaultScheduledProcessService",
				"com.selvovo.internal.hub.process.ScheduledProcessConverter",
				"com.selvovo.hub.serialization.EntitySerializationService",
				"com.selvovo.hub.serialization.HubContextSerializer",
				"com.selvovo.hub.serialization.SerializationConfigurators",
				"com.selvovo.hub.context.HubContextSerializationConfigurator",
				"com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter$Factory",
				"com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter$Factory",
				"com.selvovo.internal.hub.context.ElementHandleProviderService");
		revisions = storage.bean(ArtifactRevisionStorageService.class);
		searches = storage.bean(ChangeDetectionSearchIdentifierManager.class);
		connector = storage.connectorRegistry().getConnector(SqlConnector.KIND);
		repository = ArtifactRepository.builder(connector).location("jdbc:derby:memory:revisions").create();
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void anArtifactIsNewThenUnchangedOrChangedAgainstTheRevisionStoredForItsIntegration() {
		Integration integration = integration();

		assertThat(revisions.compareWithStoredArtifact(integration, artifact(1, 7))).isEqualTo(CompareResult.NEW);

		revisions.store(integration, artifact(1, 7));
		// stored outside change detection: unchanged, yet never visited by a search
		assertThat(revisions.compareWithStoredArtifact(integration, artifact(1, 7)))
				.isEqualTo(CompareResult.UNCHANGED_AND_UNVISITED);
		assertThat(revisions.compareWithStoredArtifact(integration, artifact(1, 8))).isEqualTo(CompareResult.CHANGED);
		assertThat(revisions.compareWithStoredArtifact(integration(), artifact(1, 7))).isEqualTo(CompareResult.NEW);
		assertThat(revisions.compareWithStoredArtifact(integration, artifact(2, 7))).isEqualTo(CompareResult.NEW);

		// a newer revision stored by change detection replaces the cached one
		UUID search = searches.generateIdentifier();
		revisions.storeRevisionFromChangeDetection(integration, artifact(1, 8), search);
		assertThat(revisions.compareWithStoredArtifact(integration, artifact(1, 8)))
				.isEqualTo(CompareResult.UNCHANGED_FROM_SUCCESSFUL_SEARCH);
		assertThat(revisions.compareWithStoredArtifact(integration, artifact(1, 7))).isEqualTo(CompareResult.CHANGED);

		UUID aborted = searches.generateIdentifier();
		searches.addIdentifierToListOfAbortedSearches(aborted);
		revisions.storeRevisionFromChangeDetection(integration, artifact(1, 8), aborted);
		assertThat(revisions.compareWithStoredArtifact(integration, artifact(1, 8)))
				.isEqualTo(CompareResult.UNCHANGED_FROM_ABORTED_SEARCH);
	}

	private static Integration integration() {
		return Integration.builder().name("revisions")
				.integrationStyle(ArtifactUpdateIntegrationStyleConfiguration.ARTIFACT_UPDATE_INTEGRATION_STYLE).create();
	}

	private static Artifact artifact(long id, long revision) {
		Schema schema = new Schema(ImmutableList.of(SqlArtifactHandleSchema.CATALOG, SqlArtifactHandleSchema.SCHEMA,
				SqlArtifactHandleSchema.TABLE, SqlArtifactHandleSchema.ID, REVISION));
		return new ArtifactWorkingCopy(schema, connector.getArtifactHandleSchema(), repository.toHandle())
				.setAttribute(SqlArtifactHandleSchema.CATALOG, SqlConnectorConstants.VALUE_NONE)
				.setAttribute(SqlArtifactHandleSchema.SCHEMA, ValueWithLabel.create("APP"))
				.setAttribute(SqlArtifactHandleSchema.TABLE, ValueWithLabel.create("TICKET"))
				.setAttribute(SqlArtifactHandleSchema.ID, id)
				.setAttribute(REVISION, Revision.numberBased(revision)).toArtifact();
	}
}
