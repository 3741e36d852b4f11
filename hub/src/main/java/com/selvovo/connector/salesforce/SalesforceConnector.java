/*
 * Registers the Salesforce connector with the artifact framework under a fixed kind string, and
 * maps each framework operation slot to the Salesforce class that implements it. The framework
 * hands binders for connector-level, repository-service, artifact-service and migration operations
 * to the matching bind methods. Each method only maps slots to classes and does no work itself.
 * The CASE_COMMENT_TYPE repository field gets its own option lister, and two configurators are
 * supplied as an immutable set.
 */
package com.selvovo.connector.salesforce;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.salesforce.convert.values.SalesforceValueConversionConfigurator;
import com.selvovo.connector.salesforce.crud.SalesforceCreateArtifactOperation;
import com.selvovo.connector.salesforce.crud.SalesforceCreateAttachmentOperation;
import com.selvovo.connector.salesforce.crud.SalesforceDeleteArtifactOperation;
import com.selvovo.connector.salesforce.crud.SalesforceDeleteAttachmentOperation;
import com.selvovo.connector.salesforce.crud.SalesforceRetrieveArtifactOperation;
import com.selvovo.connector.salesforce.crud.SalesforceRetrieveAttachmentOperation;
import com.selvovo.connector.salesforce.crud.SalesforceRetrievePersonOperation;
import com.selvovo.connector.salesforce.crud.SalesforceUpdateArtifactOperation;
import com.selvovo.connector.salesforce.migration.SalesforceMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.salesforce.options.SalesforceListCaseCommentTypesOperation;
import com.selvovo.connector.salesforce.options.SalesforceListFieldOptionsBinderOperation;
import com.selvovo.connector.salesforce.repository.SalesforceAuthenticationOperation;
import com.selvovo.connector.salesforce.repository.SalesforceRetrieveRepositoryMetadataOperation;
import com.selvovo.connector.salesforce.repository.SalesforceRetrieveRepositoryState;
import com.selvovo.connector.salesforce.repository.SalesforceValidateRepositoryOperation;
import com.selvovo.connector.salesforce.rest.SalesforceRestClientConfigurator;
import com.selvovo.connector.salesforce.schema.SalesforceArtifactCreationSchemaOperation;
import com.selvovo.connector.salesforce.schema.SalesforceArtifactHandleSchemaOperation;
import com.selvovo.connector.salesforce.schema.SalesforceArtifactSchemaOperation;
import com.selvovo.connector.salesforce.schema.SalesforceArtifactSchemaScopeOperation;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentCreationSchema;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentSchema;
import com.selvovo.connector.salesforce.schema.SalesforceCommentCreationSchema;
import com.selvovo.connector.salesforce.schema.SalesforceCommentSchema;
import com.selvovo.connector.salesforce.schema.SalesforceLegacyArtifactSchemaScopeOperation;
import com.selvovo.connector.salesforce.schema.SalesforcePersonHandleSchemaOperation;
import com.selvovo.connector.salesforce.schema.SalesforcePersonSchema;
import com.selvovo.connector.salesforce.schema.SalesforceWebLinkSchema;
import com.selvovo.connector.salesforce.search.SalesforceListArtifactSearchTypesOperation;
import com.selvovo.connector.salesforce.search.SalesforceSearchArtifactOperationBinder;
import com.selvovo.connector.salesforce.search.SalesforceSearchPersonOperation;

import java.util.Set;

public class SalesforceConnector extends AbstractArtifactConnector {

	/**
	 * The no-argument constructor passes this unchanged to the base class, and that is its only
	 * use.
	 */
	private static final String KIND = "com.selvovo.connector.salesforce";

	public SalesforceConnector() {
		super(KIND);
	}

	/**
	 * Binds the connector-wide pieces: capabilities, the repository settings schema, the artifact
	 * handle schema and the extra brandings.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(SalesforceArtifactConnectorCapabilities.class);
		// SalesforceRepositorySchema is both the bound schema operation and the holder of the
		// static repository fields. Its CASE_COMMENT_TYPE field is referenced again in
		// bindListFieldOptionsOperations.
		binder.bindRepositorySchemaTo(SalesforceRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(SalesforceArtifactHandleSchemaOperation.class);
		binder.bindListConnectorBrandingsTo(SalesforceListConnectorBrandings.class);
	}

	/**
	 * Only validation and metadata retrieval are bound here. Authentication goes through the
	 * artifact-service binder, which matches the capability that reports authentication and
	 * validation as distinct.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(SalesforceValidateRepositoryOperation.class);
		binder.bindMetadataRetrievalTo(SalesforceRetrieveRepositoryMetadataOperation.class);
	}

	/**
	 * Ties SalesforceListCaseCommentTypesOperation to the required CASE_COMMENT_TYPE field, so
	 * that operation supplies the field's choices. The repository builder argument is not used.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(SalesforceListCaseCommentTypesOperation.class, SalesforceRepositorySchema.CASE_COMMENT_TYPE);
	}

	/**
	 * Bindings run in this order: capabilities and authentication, repository state, schemas,
	 * artifact create/retrieve/update/delete, persons, search, attachments, then comments and web
	 * links. Comments and web links receive only schema bindings, with no create, retrieve or
	 * delete operations of their own.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(SalesforceArtifactServiceCapabilities.class);
		binder.bindAuthenticationTo(SalesforceAuthenticationOperation.class);
		binder.bindRepositoryStateRetrievalTo(SalesforceRetrieveRepositoryState.class);
		binder.bindArtifactSchemaScopeTo(SalesforceArtifactSchemaScopeOperation.class);
		binder.bindCreationSchemaTo(SalesforceArtifactCreationSchemaOperation.class);
		binder.bindArtifactSchemaRetrievalTo(SalesforceArtifactSchemaOperation.class);
		binder.bindListFieldOptionsTo(SalesforceListFieldOptionsBinderOperation.class);
		binder.bindArtifactCreationTo(SalesforceCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(SalesforceRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(SalesforceUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(SalesforceDeleteArtifactOperation.class);
		binder.bindPersonHandleSchemaTo(SalesforcePersonHandleSchemaOperation.class);
		// The person schema bound here also supplies the six search fields listed in
		// SalesforceArtifactConnectorCapabilities.
		binder.bindPersonSchemaTo(SalesforcePersonSchema.class);
		binder.bindPersonRetrievalTo(SalesforceRetrievePersonOperation.class);
		binder.bindPersonSearchTo(SalesforceSearchPersonOperation.class);
		binder.bindListSearchTypesTo(SalesforceListArtifactSearchTypesOperation.class);
		binder.bindSearchArtifactTo(SalesforceSearchArtifactOperationBinder.class);
		binder.bindAttachmentSchemaTo(SalesforceAttachmentSchema.class);
		binder.bindAttachmentCreationSchemaTo(SalesforceAttachmentCreationSchema.class);
		binder.bindAttachmentCreationTo(SalesforceCreateAttachmentOperation.class);
		binder.bindAttachmentRetrievalTo(SalesforceRetrieveAttachmentOperation.class);
		binder.bindAttachmentDeletionTo(SalesforceDeleteAttachmentOperation.class);
		binder.bindCommentCreationSchemaTo(SalesforceCommentCreationSchema.class);
		binder.bindCommentSchemaTo(SalesforceCommentSchema.class);
		binder.bindWebLinkSchemaTo(SalesforceWebLinkSchema.class);


	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Pairs the migration operation with the legacy schema scope operation, which stands
		// beside the current SalesforceArtifactSchemaScopeOperation bound for the artifact
		// service.
		binder.bindMigrateArtifactSchemaScopeTo(SalesforceMigrateArtifactSchemaScopeOperation.class,
				SalesforceLegacyArtifactSchemaScopeOperation.class);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Returns the REST client and value conversion configurators as an immutable set, so
		// callers cannot add to or remove from it.
		return ImmutableSet.of(SalesforceRestClientConfigurator.class,
				SalesforceValueConversionConfigurator.class);
	}

	@Override
	public String getLabel() {
		// The plain connector label. The three cloud-specific names come separately, as additional
		// brandings from SalesforceListConnectorBrandings.
		return "Salesforce";
	}

}
