/*
 * Registers every qTest operation, schema and configurator with the framework's binders, making
 * this class the connector's single point of assembly. Each bind method hands its binder classes
 * rather than instances, grouped by service: connector-level capabilities and schemas, repository
 * validation, the artifact service (schemas, CRUD, search, persons, comments, containers,
 * attachments) and migration from legacy handles, scopes and search definitions. Artifact
 * retrieval is split into one operation per artifact kind, collected in a private helper. Three
 * configurators for the REST client, value conversion and URL variable resolution are supplied
 * separately through the configurator hook.
 */
package com.selvovo.connector.qasymphony.qtestmanager;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.qasymphony.qtestmanager.convert.values.QaSymphonyValueConversionConfigurator;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyCreateArtifactOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyCreateAttachmentOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyDeleteArtifactOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyDeleteAttachmentOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveAttachmentOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveDefectOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveModuleOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrievePersonOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveRequirementOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveTestCaseOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveTestLogOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrieveTestRunOperation;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyUpdateArtifactOperation;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyLegacyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyLegacyArtifactSchemaScope;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyLegacyDefineProjectSearchDefinitionOperation;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyMigrateArtifactHandleOperation;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyMigrateProjectSearchDefinitionOperation;
import com.selvovo.connector.qasymphony.qtestmanager.migration.QaSymphonyMigrateRepositoryOperation;
import com.selvovo.connector.qasymphony.qtestmanager.options.QASymphonyListFieldOptionsOperationsBinderOperation;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyListContainerOperationBinderOperation;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyListPersonsOperation;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyRetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyValidateRepositoryOperation;
import com.selvovo.connector.qasymphony.qtestmanager.rest.QaSymphonyRestClientConfigurator;
import com.selvovo.connector.qasymphony.qtestmanager.rest.QaSymphonyUrlVariableResolverConfigurator;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactCreationSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactSchemaScope;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyAttachmentCreationSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyAttachmentSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyCommentCreationSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyCommentSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyPersonHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyPersonSchema;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonyListArtifactSearchTypesOperation;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonySearchArtifactOperationBinderOperation;

import java.util.Set;

public class QaSymphonyConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier passed to the base connector; it is the same string as this package's name.
	 */
	private static final String KIND = "com.selvovo.connector.qasymphony.qtestmanager";

	/**
	 * Takes no arguments and only forwards the fixed kind, so each instance reports the same kind.
	 */
	public QaSymphonyConnector() {
		super(KIND);
	}

	/**
	 * Connector-wide bindings: the capabilities class, plus the schemas describing a repository
	 * and an artifact handle.
	 */
	@Override
	public void bindConnectorOperations(final ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(QaSymphonyArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(QaSymphonyRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(QaSymphonyArtifactHandleSchema.class);
	}

	/**
	 * Only validation is bound for the repository service; no other repository operation is
	 * registered here.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(QaSymphonyValidateRepositoryOperation.class);
	}

	/**
	 * Binds the whole artifact service; the order of calls groups related bindings, and no call
	 * here reads the result of another.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(QaSymphonyArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(QaSymphonyArtifactSchemaScope.class);
		binder.bindArtifactSchemaRetrievalTo(QaSymphonyArtifactSchema.class);
		binder.bindCreationSchemaTo(QaSymphonyArtifactCreationSchema.class);
		binder.bindListFieldOptionsTo(QASymphonyListFieldOptionsOperationsBinderOperation.class);
		binder.bindArtifactCreationTo(QaSymphonyCreateArtifactOperation.class);

		// Retrieval needs several bindings, one per artifact kind, so they are kept in a helper
		// instead of a single call.
		bindArtifactRetrievalOperations(binder);

		binder.bindArtifactUpdateTo(QaSymphonyUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(QaSymphonyDeleteArtifactOperation.class);
		binder.bindListSearchTypesTo(QaSymphonyListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(QaSymphonySearchArtifactOperationBinderOperation.class);
		binder.bindPersonHandleSchemaTo(QaSymphonyPersonHandleSchema.class);
		binder.bindPersonSchemaTo(QaSymphonyPersonSchema.class);
		binder.bindListPersonsTo(QaSymphonyListPersonsOperation.class);
		binder.bindPersonRetrievalTo(QaSymphonyRetrievePersonOperation.class);
		// The person search scope schema declares a project field, so person searches here are
		// scoped by project.
		binder.bindPersonSearchScopeSchemaTo(QaSymphonyPersonSearchScope.class);
		binder.bindArtifactSchemaScopeStateRetrievalTo(QaSymphonyRetrieveArtifactSchemaScopeStateOperation.class);
		binder.bindCommentCreationSchemaTo(QaSymphonyCommentCreationSchema.class);
		binder.bindCommentSchemaTo(QaSymphonyCommentSchema.class);

		// Container listing is bound on its own, between the comment bindings and the attachment
		// bindings.
		binder.bindListContainersTo(QaSymphonyListContainerOperationBinderOperation.class);

		// Attachment schemas are bound before the attachment operations that create, retrieve and
		// delete attachments.
		binder.bindAttachmentCreationSchemaTo(QaSymphonyAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(QaSymphonyAttachmentSchema.class);

		binder.bindAttachmentCreationTo(QaSymphonyCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(QaSymphonyRetrieveAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(QaSymphonyDeleteAttachmentOperation.class);
	}

	/**
	 * Calls bindArtifactRetrievalTo once per artifact kind, so the binder receives six separate
	 * retrieval operations rather than one shared one.
	 */
	private void bindArtifactRetrievalOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactRetrievalTo(QaSymphonyRetrieveDefectOperation.class);
		binder.bindArtifactRetrievalTo(QaSymphonyRetrieveModuleOperation.class);
		binder.bindArtifactRetrievalTo(QaSymphonyRetrieveRequirementOperation.class);
		binder.bindArtifactRetrievalTo(QaSymphonyRetrieveTestCaseOperation.class);
		binder.bindArtifactRetrievalTo(QaSymphonyRetrieveTestRunOperation.class);
		binder.bindArtifactRetrievalTo(QaSymphonyRetrieveTestLogOperation.class);
	}

	/**
	 * Supplies the three configurators; the unchecked raw cast is needed because ImmutableSet.of
	 * over class literals infers an element type that Java generics will not assign to Set<Class<?
	 * extends Configurator<?>>> directly.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return (Set) ImmutableSet.of(QaSymphonyRestClientConfigurator.class,
				QaSymphonyValueConversionConfigurator.class, QaSymphonyUrlVariableResolverConfigurator.class);
	}

	/**
	 * Each migration binding pairs an operation with the legacy class it migrates from; the
	 * repository migration is the only one bound without a legacy class.
	 */
	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		binder.bindMigrateArtifactHandleTo(QaSymphonyMigrateArtifactHandleOperation.class,
				QaSymphonyLegacyArtifactHandleSchema.class);
		binder.bindMigrateArtifactSchemaScopeTo(QaSymphonyMigrateArtifactSchemaScopeOperation.class,
				QaSymphonyLegacyArtifactSchemaScope.class);
		// Search definition migration is keyed by the project search type constant, so only
		// searches of that type get this migration operation.
		binder.bindMigrateSearchDefinitionTo(QaSymphonyListArtifactSearchTypesOperation.SEARCH_TYPE_PROJECT,
				QaSymphonyMigrateProjectSearchDefinitionOperation.class,
				QaSymphonyLegacyDefineProjectSearchDefinitionOperation.class);
		binder.bindMigrateArtifactRepositoryTo(QaSymphonyMigrateRepositoryOperation.class);
	}

	/**
	 * Returns a fixed display label, independent of any repository settings.
	 */
	@Override
	public String getLabel() {
		return "Tricentis qTest";
	}

}
