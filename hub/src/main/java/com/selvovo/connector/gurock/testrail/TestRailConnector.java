/*
 * Registers the TestRail connector with the framework by handing implementation classes to the
 * binder passed into each bind method. Connector-level bindings cover the repository schema,
 * artifact handle schema and connector capabilities. Repository bindings cover validation.
 * Artifact-service bindings cover listing, search, persons, schemas, CRUD and attachments, with
 * the last three split into private helpers. Migration converts legacy artifact handles, and two
 * configurators set up the REST client and value conversion. Creation and update schemas and
 * operations are bound only for types that TestRailArtifactServiceCapabilities can report as
 * creatable or updatable.
 */
package com.selvovo.connector.gurock.testrail;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.gurock.testrail.containment.TestRailListContainerOperationBinderOperation;
import com.selvovo.connector.gurock.testrail.convert.values.TestRailValueConversionConfigurator;
import com.selvovo.connector.gurock.testrail.crud.TestRailCreateArtifactOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailCreateAttachmentOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailDefaultRetrieveArtifactOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailDeleteArtifactOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailDeleteAttachmentOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailRetrieveAttachmentOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailRetrieveTestArtifactOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailRetrieveTestResultOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailUpdateSectionOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailUpdateTestCaseOperation;
import com.selvovo.connector.gurock.testrail.crud.TestRailUpdateTestSuiteOperation;
import com.selvovo.connector.gurock.testrail.migration.TestRailLegacyArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.migration.TestRailMigrateArtifactHandleOperation;
import com.selvovo.connector.gurock.testrail.options.TestRailListFieldOptionsOperationBinderOperation;
import com.selvovo.connector.gurock.testrail.repository.TestRailValidateRepositoryOperation;
import com.selvovo.connector.gurock.testrail.rest.TestRailRestClientConfigurator;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactSchemaScope;
import com.selvovo.connector.gurock.testrail.schema.TestRailAttachmentCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailAttachmentSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailPersonHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailPersonSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepResultsCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepResultsSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestSuiteArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestSuiteArtifactSchema;
import com.selvovo.connector.gurock.testrail.search.TestRailListSearchTypesOperation;
import com.selvovo.connector.gurock.testrail.search.TestRailSearchArtifactOperationBinderOperation;

import java.util.Set;

public class TestRailConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier passed to the base class; it equals this connector's package name.
	 */
	private static final String KIND = "com.selvovo.connector.gurock.testrail";

	public TestRailConnector() {
		super(KIND);
	}

	/**
	 * Binds the schema that defines the repository connection fields, the handle schema for
	 * artifact references, and the person-search capabilities.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindRepositorySchemaTo(TestRailRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(TestRailArtifactHandleSchema.class);
		binder.bindConnectorCapabilitiesTo(TestRailConnectorCapabilities.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		// Only validation is bound at repository level.
		binder.bindValidationTo(TestRailValidateRepositoryOperation.class);
	}

	/**
	 * Direct bindings come first, and the three helpers then add schema, CRUD and attachment
	 * bindings to the same binder.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListContainersTo(TestRailListContainerOperationBinderOperation.class);
		binder.bindArtifactServiceCapabilitiesTo(TestRailArtifactServiceCapabilities.class);
		binder.bindListFieldOptionsTo(TestRailListFieldOptionsOperationBinderOperation.class);
		binder.bindSearchArtifactTo(TestRailSearchArtifactOperationBinderOperation.class);
		binder.bindListSearchTypesTo(TestRailListSearchTypesOperation.class);
		// Binds the person listing that uses the get_users call; it returns an empty list without
		// admin permission.
		binder.bindListPersonsTo(TestRailListPersonsOperation.class);

		bindSchemas(binder);
		bindCrud(binder);
		bindAttachmentOperations(binder);
	}

	/**
	 * Several classes are bound to the same binder method, one per TestRail artifact type: case,
	 * section, test, result and suite.
	 */
	private void bindSchemas(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactSchemaScopeTo(TestRailArtifactSchemaScope.class);

		// No creation schema is bound for tests, because the capabilities never allow creating
		// them.
		binder.bindCreationSchemaTo(TestRailTestCaseArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(TestRailSectionArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(TestRailTestResultArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(TestRailTestSuiteArtifactCreationSchema.class);

		binder.bindArtifactSchemaRetrievalTo(TestRailTestCaseArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(TestRailSectionArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(TestRailTestArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(TestRailTestResultArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(TestRailTestSuiteArtifactSchema.class);
		binder.bindPersonHandleSchemaTo(TestRailPersonHandleSchema.class);
		binder.bindPersonSchemaTo(TestRailPersonSchema.class);
		// Step schemas come in pairs: plain test steps and step results, each with a creation and
		// a retrieval form.
		binder.bindTestStepCreationSchemaTo(TestRailTestStepCreationSchema.class);
		binder.bindTestStepCreationSchemaTo(TestRailTestStepResultsCreationSchema.class);
		binder.bindTestStepSchemaTo(TestRailTestStepSchema.class);
		binder.bindTestStepSchemaTo(TestRailTestStepResultsSchema.class);
	}

	/**
	 * Retrieval has a default operation plus separate ones for tests and test results. Update is
	 * bound only for test cases, sections and suites, matching the capabilities that refuse
	 * updates for tests and results. Creation and deletion each use one operation for all types.
	 */
	private void bindCrud(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactCreationTo(TestRailCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(TestRailDefaultRetrieveArtifactOperation.class);
		binder.bindArtifactRetrievalTo(TestRailRetrieveTestArtifactOperation.class);
		binder.bindArtifactRetrievalTo(TestRailRetrieveTestResultOperation.class);
		binder.bindArtifactUpdateTo(TestRailUpdateTestCaseOperation.class);
		binder.bindArtifactUpdateTo(TestRailUpdateSectionOperation.class);
		binder.bindArtifactUpdateTo(TestRailUpdateTestSuiteOperation.class);
		binder.bindArtifactDeletionTo(TestRailDeleteArtifactOperation.class);
	}

	/**
	 * Binds attachment creation and retrieval schemas together with create, retrieve and delete
	 * operations.
	 */
	private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
		binder.bindAttachmentCreationSchemaTo(TestRailAttachmentCreationSchema.class);
		binder.bindAttachmentCreationTo(TestRailCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(TestRailRetrieveAttachmentOperation.class);
		binder.bindAttachmentSchemaTo(TestRailAttachmentSchema.class);
		binder.bindAttachmentDeletionTo(TestRailDeleteAttachmentOperation.class);
	}

	/**
	 * Pairs the migration operation with the legacy handle schema it reads, so old handles can be
	 * converted to the current handle schema.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateArtifactHandleTo(TestRailMigrateArtifactHandleOperation.class,
				TestRailLegacyArtifactHandleSchema.class);
	}

	/**
	 * An immutable set, so callers cannot add or remove configurators, and a class listed twice
	 * would appear once.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.<Class<? extends Configurator<?>>>of(
				TestRailRestClientConfigurator.class,
				TestRailValueConversionConfigurator.class);
	}

	/**
	 * Human-readable name, distinct from the KIND identifier used to register the connector.
	 */
	@Override
	public String getLabel() {
		return "TestRail";
	}

}
