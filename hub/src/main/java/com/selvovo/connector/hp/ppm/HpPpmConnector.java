/*
 * Wires the PPM connector into the artifact framework by registering operation and schema classes
 * on binders, one binder method per service. Beyond the kind string handed to its superclass, it
 * keeps no state. Connector-level, repository, artifact and migration bindings each go to their
 * own binder. Field options are bound twice: once as an artifact-service operation, and once as a
 * repository-level time zone option list. Three configurator classes are exposed, covering SOAP
 * client, REST client and value conversion setup.
 */
package com.selvovo.connector.hp.ppm;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.hp.ppm.convert.HpPpmValueConversionConfigurator;
import com.selvovo.connector.hp.ppm.crud.HpPpmCreateArtifactOperation;
import com.selvovo.connector.hp.ppm.crud.HpPpmDeleteArtifactOperation;
import com.selvovo.connector.hp.ppm.crud.HpPpmPerformRequestTransitionOperation;
import com.selvovo.connector.hp.ppm.crud.HpPpmPerformTaskTransitionOperation;
import com.selvovo.connector.hp.ppm.crud.HpPpmRetrieveArtifactOperation;
import com.selvovo.connector.hp.ppm.crud.HpPpmUpdateArtifactOperation;
import com.selvovo.connector.hp.ppm.migration.HpPpmLegacyArtifactHandleSchema;
import com.selvovo.connector.hp.ppm.migration.HpPpmLegacyArtifactSchemaScope;
import com.selvovo.connector.hp.ppm.migration.HpPpmLegacyProjectTypeSearchDefinition;
import com.selvovo.connector.hp.ppm.migration.HpPpmMigrateArtifactHandleOperation;
import com.selvovo.connector.hp.ppm.migration.HpPpmMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.hp.ppm.migration.HpPpmMigrateProjectTypeSearchDefinitionOperation;
import com.selvovo.connector.hp.ppm.options.HpPpmListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.hp.ppm.options.HpPpmListPersonsOperation;
import com.selvovo.connector.hp.ppm.options.HpPpmListRequestTransitionsOperation;
import com.selvovo.connector.hp.ppm.options.HpPpmListTaskTransitionsOperation;
import com.selvovo.connector.hp.ppm.repository.HpPpmListTimeZoneOperation;
import com.selvovo.connector.hp.ppm.repository.HpPpmValidateRepositoryOperation;
import com.selvovo.connector.hp.ppm.rest.HpPpmRestClientConfigurator;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactCreationSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactHandleSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactSchemaScope;
import com.selvovo.connector.hp.ppm.schema.HpPpmCommentCreationSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmCommentSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonHandleSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmRepositorySchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmWebLinkSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmWorklogCreationSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmWorklogSchema;
import com.selvovo.connector.hp.ppm.search.HpPpmListSearchTypesOperation;
import com.selvovo.connector.hp.ppm.search.HpPpmSearchArtifactOperationBinderOperation;
import com.selvovo.connector.hp.ppm.soap.HpPpmSoapClientConfigurator;

import java.util.Set;

/**
 * Every method here registers classes rather than instances and returns nothing.
 */
public class HpPpmConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier that the public constructor hands to the superclass; it has the same text as
	 * this package name.
	 */
	private static final String KIND = "com.selvovo.connector.hp.ppm";

	public HpPpmConnector() {
		super(KIND);
	}

	/**
	 * Lets a subclass register under a kind of its own while inheriting every binding below.
	 */
	protected HpPpmConnector(String kind) {
		super(kind);
	}

	/**
	 * Registers the parts that belong to the connector as a whole: its capabilities (the person
	 * search fields), the repository schema and the artifact handle schema.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(HpPpmArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(HpPpmRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(HpPpmArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Repository validation is the only repository-service operation bound here.
		binder.bindValidationTo(HpPpmValidateRepositoryOperation.class);
	}

	/**
	 * Registers everything that acts on artifacts: schema scope, creation and its schema,
	 * retrieval, update, deletion, schema retrieval, search and search types, transitions, and the
	 * web link, worklog, comment and person schemas with the person listing.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(HpPpmArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(HpPpmArtifactSchemaScope.class);
		binder.bindArtifactCreationTo(HpPpmCreateArtifactOperation.class);
		binder.bindCreationSchemaTo(HpPpmArtifactCreationSchema.class);
		binder.bindArtifactRetrievalTo(HpPpmRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(HpPpmUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(HpPpmDeleteArtifactOperation.class);
		binder.bindArtifactSchemaRetrievalTo(HpPpmArtifactSchema.class);
		binder.bindSearchArtifactTo(HpPpmSearchArtifactOperationBinderOperation.class);
		binder.bindListSearchTypesTo(HpPpmListSearchTypesOperation.class);
		// Transitions are bound once for tasks and once for requests through the same binder
		// method, so both list operations and both perform operations are registered side by side.
		binder.bindListTransitionsTo(HpPpmListTaskTransitionsOperation.class);
		binder.bindListTransitionsTo(HpPpmListRequestTransitionsOperation.class);
		binder.bindPerformTransitionTo(HpPpmPerformTaskTransitionOperation.class);
		binder.bindPerformTransitionTo(HpPpmPerformRequestTransitionOperation.class);
		binder.bindWebLinkSchemaTo(HpPpmWebLinkSchema.class);
		binder.bindWorklogCreationSchemaTo(HpPpmWorklogCreationSchema.class);
		binder.bindWorklogSchemaTo(HpPpmWorklogSchema.class);
		binder.bindCommentCreationSchemaTo(HpPpmCommentCreationSchema.class);
		binder.bindCommentSchemaTo(HpPpmCommentSchema.class);
		binder.bindPersonHandleSchemaTo(HpPpmPersonHandleSchema.class);
		binder.bindPersonSchemaTo(HpPpmPersonSchema.class);
		binder.bindListPersonsTo(HpPpmListPersonsOperation.class);
		// Field options go through a separate method so they can be exercised or replaced on their
		// own.
		bindListFieldOptions(binder);
	}

	/**
	 * Package-visible and marked for tests, so code in this package can call or override just the
	 * field-options binding without repeating the rest of bindArtifactServiceOperations.
	 */
	@VisibleForTesting
	void bindListFieldOptions(ArtifactServiceOperationBinder binder) {
		binder.bindListFieldOptionsTo(HpPpmListFieldOptionsOperationBinderOperation.class);
	}

	/**
	 * Ties the time zone option list to the TIME_ZONE field of the repository schema, so the
	 * choices for that setting come from HpPpmListTimeZoneOperation; the repository builder
	 * argument is not used.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder listFieldOptionsOperationBinder) {
		listFieldOptionsOperationBinder.bind(HpPpmListTimeZoneOperation.class, HpPpmRepositorySchema.TIME_ZONE);
	}

	@Override
	public Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// The cast through the raw Set type lets the set of three class literals be returned as
		// the declared Set of Configurator subclasses; it compiles with an unchecked warning.
		return (Set) ImmutableSet.of(HpPpmSoapClientConfigurator.class, HpPpmRestClientConfigurator.class,
				HpPpmValueConversionConfigurator.class);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Old artifact handles are migrated to the current handle format, with
		// HpPpmLegacyArtifactHandleSchema describing the old form.
		binder.bindMigrateArtifactHandleTo(HpPpmMigrateArtifactHandleOperation.class,
				HpPpmLegacyArtifactHandleSchema.class);
		// In this method, a search definition migration is bound only for the project search type,
		// keyed by the SEARCH_TYPE_PROJECT constant.
		binder.bindMigrateSearchDefinitionTo(HpPpmConstants.SEARCH_TYPE_PROJECT,
				HpPpmMigrateProjectTypeSearchDefinitionOperation.class, HpPpmLegacyProjectTypeSearchDefinition.class);
		// Legacy schema scopes are migrated with HpPpmLegacyArtifactSchemaScope describing the old
		// form.
		binder.bindMigrateArtifactSchemaScopeTo(HpPpmMigrateArtifactSchemaScopeOperation.class,
				HpPpmLegacyArtifactSchemaScope.class);
	}

	/**
	 * Display label for the connector, independent of the kind string.
	 */
	@Override
	public String getLabel() {
		return "Micro Focus PPM";
	}
}
