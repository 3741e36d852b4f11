/*
 * Registers this connector's implementation classes with the framework's binders, with one method
 * per binder kind: migration of legacy configuration, connector-wide schemas and capabilities,
 * repository validation and metadata, per-artifact services, list-field options and configurators.
 * The kind string passed to the superclass identifies the connector, and getLabel supplies the
 * display name. The class holds no state and only hands classes to binders. Adding an operation
 * therefore means adding a bind call in the method for its binder.
 */
package com.selvovo.connector.planview;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.planview.containment.PlanviewListContainerOperationBinderOperation;
import com.selvovo.connector.planview.crud.PlanviewCreateArtifactOperation;
import com.selvovo.connector.planview.crud.PlanviewCreatePplArtifactOperation;
import com.selvovo.connector.planview.crud.PlanviewCreateStandardActivityOperation;
import com.selvovo.connector.planview.crud.PlanviewDeleteArtifactOperation;
import com.selvovo.connector.planview.crud.PlanviewDeleteStandardActivityOperation;
import com.selvovo.connector.planview.crud.PlanviewUpdateArtifactOperation;
import com.selvovo.connector.planview.crud.PlanviewUpdatePplArtifactOperation;
import com.selvovo.connector.planview.crud.PlanviewUpdateStandardActivityOperation;
import com.selvovo.connector.planview.crud.convert.PlanviewValueConversionConfigurator;
import com.selvovo.connector.planview.crud.retrieve.PlanviewRetrieveArtifactOperation;
import com.selvovo.connector.planview.crud.retrieve.PlanviewRetrievePersonOperation;
import com.selvovo.connector.planview.crud.retrieve.PlanviewRetrieveStandardActivityOperation;
import com.selvovo.connector.planview.migration.PlanviewLegacyArtifactSchemaScope;
import com.selvovo.connector.planview.migration.PlanviewLegacyDefineFormattedIdSearch;
import com.selvovo.connector.planview.migration.PlanviewLegacyDefineProjectSearch;
import com.selvovo.connector.planview.migration.PlanviewLegacyDefineRecentlyModifiedSearch;
import com.selvovo.connector.planview.migration.PlanviewMigrateArtifactRepositoryOperation;
import com.selvovo.connector.planview.migration.PlanviewMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.planview.migration.PlanviewMigrateProjectSearchOperation;
import com.selvovo.connector.planview.migration.PlanviewNoopMigrateSearchOperation;
import com.selvovo.connector.planview.options.PlanviewListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.planview.options.PlanviewListWorklogSubmissionStatuses;
import com.selvovo.connector.planview.schema.PlanviewArtifactCreationSchema;
import com.selvovo.connector.planview.schema.PlanviewArtifactHandleSchema;
import com.selvovo.connector.planview.schema.PlanviewArtifactSchema;
import com.selvovo.connector.planview.schema.PlanviewArtifactSchemaScope;
import com.selvovo.connector.planview.schema.PlanviewPersonHandleSchema;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;
import com.selvovo.connector.planview.schema.PlanviewRepositorySchema;
import com.selvovo.connector.planview.schema.PlanviewStandardActivityCreationSchema;
import com.selvovo.connector.planview.schema.PlanviewStandardActivitySchema;
import com.selvovo.connector.planview.schema.PlanviewWorklogCreationSchema;
import com.selvovo.connector.planview.schema.PlanviewWorklogSchema;
import com.selvovo.connector.planview.search.PlanviewListSearchTypesOperation;
import com.selvovo.connector.planview.search.PlanviewSearchArtifactOperationBinderOperation;
import com.selvovo.connector.planview.search.PlanviewSearchPersonOperation;
import com.selvovo.connector.planview.soap.PlanviewSoapClientConfigurator;

import java.util.Set;

public class PlanviewConnector extends AbstractArtifactConnector {

	/**
	 * Passed to the superclass constructor as the connector's kind.
	 */
	private static final String KIND = "com.selvovo.connector.planview";

	/**
	 * Public no-argument constructor that fixes the kind.
	 */
	public PlanviewConnector() {
		super(KIND);
	}

	/**
	 * Maps each legacy shape to its migration: the schema scope, four search types and the
	 * repository itself.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		/* @formatter:off */
        binder.bindMigrateArtifactSchemaScopeTo(PlanviewMigrateArtifactSchemaScopeOperation.class,
                PlanviewLegacyArtifactSchemaScope.class);
        // Formatted-id and collection searches are bound to the no-op migration class; project and
        // recently-modified searches are bound to the project search migration.
        binder.bindMigrateSearchDefinitionTo(PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID, PlanviewNoopMigrateSearchOperation.class,
                PlanviewLegacyDefineFormattedIdSearch.class);
        // Collection and project searches share the same legacy project search definition class.
        binder.bindMigrateSearchDefinitionTo(PlanviewListSearchTypesOperation.SEARCH_TYPE_COLLECTION, PlanviewNoopMigrateSearchOperation.class,
                PlanviewLegacyDefineProjectSearch.class);
        binder.bindMigrateSearchDefinitionTo(PlanviewListSearchTypesOperation.SEARCH_TYPE_PROJECT, PlanviewMigrateProjectSearchOperation.class,
                PlanviewLegacyDefineProjectSearch.class);
        // Recently-modified searches reuse the project search migration but keep their own legacy
        // definition.
        binder.bindMigrateSearchDefinitionTo(PlanviewListSearchTypesOperation.SEARCH_TYPE_RECENTLY_MODIFIED, PlanviewMigrateProjectSearchOperation.class,
                PlanviewLegacyDefineRecentlyModifiedSearch.class);
        binder.bindMigrateArtifactRepositoryTo(PlanviewMigrateArtifactRepositoryOperation.class);
        /* @formatter:on */
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		/* @formatter:off */
        binder.bindConnectorCapabilitiesTo(PlanviewArtifactConnectorCapabilities.class);
        // The repository schema also supplies the worklog submission status field used in
        // bindListFieldOptionsOperations.
        binder.bindRepositorySchemaTo(PlanviewRepositorySchema.class);
        binder.bindArtifactHandleSchemaTo(PlanviewArtifactHandleSchema.class);
        /* @formatter:on */
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		/* @formatter:off */
        binder.bindValidationTo(PlanviewValidateRepositoryOperation.class);
        binder.bindMetadataRetrievalTo(PlanviewRetrieveRepositoryMetadataOperation.class);
        /* @formatter:on */
	}

	/**
	 * Creation, creation schema, schema retrieval, retrieval, update and deletion each receive two
	 * or three classes: a general one, plus ones named for primary-planning-level artifacts or
	 * standard activities. This method makes no choice among them.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		/* @formatter:off */
        binder.bindArtifactServiceCapabilitiesTo(PlanviewArtifactServiceCapabilities.class);
        // Authentication is bound here on the artifact service binder, not on the repository
        // service binder.
        binder.bindAuthenticationTo(PlanviewAuthenticationOperation.class);
        binder.bindListFieldOptionsTo(PlanviewListArtifactFieldOptionsOperationBinderOperation.class);
        // Three creation operations: general artifacts, primary-planning-level artifacts and
        // standard activities.
        binder.bindArtifactCreationTo(PlanviewCreateArtifactOperation.class);
        binder.bindArtifactCreationTo(PlanviewCreatePplArtifactOperation.class);
        binder.bindArtifactCreationTo(PlanviewCreateStandardActivityOperation.class);
        // Standard activities have their own creation schema and artifact schema alongside the
        // general ones.
        binder.bindCreationSchemaTo(PlanviewArtifactCreationSchema.class);
        binder.bindCreationSchemaTo(PlanviewStandardActivityCreationSchema.class);
        binder.bindArtifactSchemaRetrievalTo(PlanviewArtifactSchema.class);
        binder.bindArtifactSchemaRetrievalTo(PlanviewStandardActivitySchema.class);
        binder.bindArtifactSchemaScopeTo(PlanviewArtifactSchemaScope.class);
        // Unlike creation and update, retrieval has no separate primary-planning-level class.
        binder.bindArtifactRetrievalTo(PlanviewRetrieveArtifactOperation.class);
        binder.bindArtifactRetrievalTo(PlanviewRetrieveStandardActivityOperation.class);
        binder.bindArtifactUpdateTo(PlanviewUpdateArtifactOperation.class);
        binder.bindArtifactUpdateTo(PlanviewUpdatePplArtifactOperation.class);
        binder.bindArtifactUpdateTo(PlanviewUpdateStandardActivityOperation.class);
        // Deletion likewise has only a general class and a standard activity class.
        binder.bindArtifactDeletionTo(PlanviewDeleteArtifactOperation.class);
        binder.bindArtifactDeletionTo(PlanviewDeleteStandardActivityOperation.class);
        // The search types listed here are the same constants that the migration bindings above
        // refer to.
        binder.bindListSearchTypesTo(PlanviewListSearchTypesOperation.class);
        binder.bindSearchArtifactTo(PlanviewSearchArtifactOperationBinderOperation.class);
        // Person handle schema, person schema, retrieval and search make up the person support;
        // the search fields also feed the connector capabilities.
        binder.bindPersonHandleSchemaTo(PlanviewPersonHandleSchema.class);
        binder.bindPersonSchemaTo(PlanviewPersonSchema.class);
        binder.bindPersonRetrievalTo(PlanviewRetrievePersonOperation.class);
        binder.bindPersonSearchTo(PlanviewSearchPersonOperation.class);
        // Worklogs get a creation schema and a full schema only; no worklog operation class is
        // bound in this method.
        binder.bindWorklogCreationSchemaTo(PlanviewWorklogCreationSchema.class);
        binder.bindWorklogSchemaTo(PlanviewWorklogSchema.class);
        binder.bindRepositoryStateRetrievalTo(PlanviewRetrieveRepositoryStateOperation.class);
        binder.bindListContainersTo(PlanviewListContainerOperationBinderOperation.class);
        /* @formatter:on */
	}

	/**
	 * Links the worklog submission status field of the repository schema to the class that lists
	 * its options.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(PlanviewListWorklogSubmissionStatuses.class,
				PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS);
	}

	/**
	 * Returns two configurator classes, one for the SOAP client and one for value conversion, as
	 * an immutable set.
	 */
	@Override
	public Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.<Class<? extends Configurator<?>>> of(PlanviewSoapClientConfigurator.class,
				PlanviewValueConversionConfigurator.class);
	}

	/**
	 * A fixed label, independent of the kind identifier above.
	 */
	@Override
	public String getLabel() {
		return "Planview Portfolios";
	}
}
