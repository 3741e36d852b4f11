package com.selvovo.internal.services.mapping;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationResult;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.hub.transform.options.HandleBasedContainerLinkToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueMappingValueFormatter;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The migration of the artifact handles held by a field mapping's value transformation configuration.
 */
class FieldMappingConfigurationMigratorTest {

	private final ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(SqlConnector.KIND);
	private final ArtifactRepository repository = ArtifactRepository.builder(connector)
			.location("jdbc:derby:memory:mapping").create();

	@Test
	@SuppressWarnings("unchecked")
	void aStaleHandleIsMigratedAndCopyingUnmappedValuesByLabelStaysOn() {
		FieldMapping mapping = FieldMapping.create(Fields.newContainerLinkField().identity("release").create(),
				Fields.newValueWithLabelField().identity("version").create(),
				HandleBasedContainerLinkToValueWithLabelValueTransformation
						.builder(mock(ArtifactHandleWithSummaryProvider.class), mock(ValueMappingValueFormatter.class))
						.configure(new ArtifactHandleToValueMappingConfiguration(
								Collections.singletonList(new ArtifactHandleToValueMapping(handle(1), "1.0")), true))
						.create());
		MigrationService migrationService = mock(MigrationService.class);
		EntityMigration<ArtifactHandle> stale = mock(EntityMigration.class);
		when(migrationService.newArtifactHandleMigration(repository, handle(1))).thenReturn(stale);
		when(stale.isMigrationRequired()).thenReturn(true);
		when(stale.migrate()).thenReturn(new MigrationResult<>(handle(2)));

		FieldMapping migrated = new FieldMappingConfigurationMigrator().migrate(repository, migrationService, mapping);

		ArtifactHandleToValueMappingConfiguration configuration = (ArtifactHandleToValueMappingConfiguration) migrated
				.getValueTransformation().copy().getConfiguration();
		assertThat(configuration.getMappings()).extracting(ArtifactHandleToValueMapping::getSource)
				.containsExactly(handle(2));
		assertThat(configuration.isCopyUnmappedByLabel()).isTrue();
	}

	private ArtifactHandle handle(long id) {
		return ArtifactHandle.builder(connector, repository)
				.setAttribute(SqlArtifactHandleSchema.CATALOG, SqlConnectorConstants.VALUE_NONE)
				.setAttribute(SqlArtifactHandleSchema.SCHEMA, ValueWithLabel.create("APP"))
				.setAttribute(SqlArtifactHandleSchema.TABLE, ValueWithLabel.create("RELEASE"))
				.setAttribute(SqlArtifactHandleSchema.ID, id).create();
	}
}
