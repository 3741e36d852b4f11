/*
 * Registers the iRise connector with the artifact framework by mapping each framework capability
 * to the class that implements it. The framework calls the bind methods with its binders. The
 * artifact-service binding delegates to private static helpers grouped by feature: schemas, CRUD,
 * search, comments, persons, web links and attachments. Two configurator classes are returned for
 * the framework to apply. The migration binding maps legacy handles, schema scopes and BY_PROJECT
 * search definitions onto their current forms. Only classes are passed here, so creating instances
 * is left to the framework.
 */
package com.selvovo.connector.irise;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.irise.crud.IRiseCreateArtifactOperation;
import com.selvovo.connector.irise.crud.IRiseCreateAttachmentOperation;
import com.selvovo.connector.irise.crud.IRiseDeleteArtifactOperation;
import com.selvovo.connector.irise.crud.IRiseDeleteAttachmentOperation;
import com.selvovo.connector.irise.crud.IRiseListPersonsOperation;
import com.selvovo.connector.irise.crud.IRiseRetrieveArtifactOperation;
import com.selvovo.connector.irise.crud.IRiseRetrieveAttachmentOperation;
import com.selvovo.connector.irise.crud.IRiseRetrievePersonOperation;
import com.selvovo.connector.irise.crud.IRiseUpdateArtifactOperation;
import com.selvovo.connector.irise.migration.IRiseLegacyArtifactHandleSchema;
import com.selvovo.connector.irise.migration.IRiseLegacyArtifactSchemaScope;
import com.selvovo.connector.irise.migration.IRiseLegacySearchDefinition;
import com.selvovo.connector.irise.migration.IRiseMigrateArtifactHandleOperation;
import com.selvovo.connector.irise.migration.IRiseMigrateArtifactSchemaScopeOperation;
import com.selvovo.connector.irise.migration.IRiseMigrateSearchDefinitionOperation;
import com.selvovo.connector.irise.schema.IRiseArtifactCreationSchema;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseArtifactSchema;
import com.selvovo.connector.irise.schema.IRiseArtifactSchemaScope;
import com.selvovo.connector.irise.schema.IRiseAttachmentCreationSchema;
import com.selvovo.connector.irise.schema.IRiseAttachmentSchema;
import com.selvovo.connector.irise.schema.IRiseCommentCreationSchema;
import com.selvovo.connector.irise.schema.IRiseCommentSchema;
import com.selvovo.connector.irise.schema.IRiseListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.irise.schema.IRisePersonHandleSchemaOperation;
import com.selvovo.connector.irise.schema.IRisePersonSchemaOperation;
import com.selvovo.connector.irise.schema.IRiseWebLinksCreationSchema;
import com.selvovo.connector.irise.schema.IRiseWebLinksSchema;
import com.selvovo.connector.irise.search.IRiseListArtifactSearchTypesOperation;
import com.selvovo.connector.irise.search.IRiseSearchArtifactOperationBinderOperation;
import com.selvovo.connector.irise.search.IRiseSearchTypes;

import java.util.Set;

public class IRiseConnector extends AbstractArtifactConnector {

	/**
	 * Identifies this connector kind to the framework; it matches the package name.
	 */
	private static final String KIND = "com.selvovo.connector.irise";

	public IRiseConnector() {
		// Passes the kind to the base class, so all instances share the same identifier.
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder operations) {
		operations.bindConnectorCapabilitiesTo(IRiseArtifactConnectorCapabilities.class);
		operations.bindRepositorySchemaTo(IRiseRepositorySchema.class);
		operations.bindArtifactHandleSchemaTo(IRiseArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder operations) {
		operations.bindValidationTo(IRiseValidateRepositoryOperation.class);
	}

	@Override
	public String getLabel() {
		// Human-readable name shown for the connector, separate from the KIND identifier.
		return "iRise";
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder operations) {
		operations.bindArtifactServiceCapabilitiesTo(IRiseArtifactServiceCapabilities.class);
		// TODO validate authentication and repository info?
		operations.bindAuthenticationTo(IRiseAuthenticationOperation.class);
		// Repository state retrieval is bound alongside authentication, before the feature groups
		// below.
		operations.bindRepositoryStateRetrievalTo(IRiseRetrieveRepositoryStateOperation.class);

		// Each helper only adds bindings to the same binder.
		bindSchemas(operations);
		bindCrudOperations(operations);
		bindSearch(operations);
		bindComments(operations);
		bindPersons(operations);
		bindWebLinks(operations);
		bindAttachments(operations);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Returns both configurator classes as an immutable set for the framework to instantiate
		// and run.
		return ImmutableSet.<Class<? extends Configurator<?>>> of(IRiseRestClientConfigurator.class,
				IRiseValueConversionConfigurator.class);
	}

	private static void bindAttachments(ArtifactServiceOperationBinder operations) {
		// Attachments get both creation and read schemas plus create, retrieve and delete
		// operations; there is no update binding.
		operations.bindAttachmentCreationSchemaTo(IRiseAttachmentCreationSchema.class);
		operations.bindAttachmentSchemaTo(IRiseAttachmentSchema.class);
		operations.bindAttachmentCreationTo(IRiseCreateAttachmentOperation.class);
		operations.bindAttachmentRetrievalTo(IRiseRetrieveAttachmentOperation.class);
		operations.bindAttachmentDeletionTo(IRiseDeleteAttachmentOperation.class);
	}

	private static void bindWebLinks(ArtifactServiceOperationBinder operations) {
		// Web links bind only their read and creation schemas.
		operations.bindWebLinkSchemaTo(IRiseWebLinksSchema.class);
		operations.bindWebLinkCreationSchemaTo(IRiseWebLinksCreationSchema.class);
	}

	private static void bindPersons(ArtifactServiceOperationBinder operations) {
		// Persons bind a handle schema, a full schema, single-person retrieval and listing.
		operations.bindPersonHandleSchemaTo(IRisePersonHandleSchemaOperation.class);
		operations.bindPersonSchemaTo(IRisePersonSchemaOperation.class);
		operations.bindPersonRetrievalTo(IRiseRetrievePersonOperation.class);
		operations.bindListPersonsTo(IRiseListPersonsOperation.class);
	}

	private static void bindComments(ArtifactServiceOperationBinder operations) {
		// Comments bind only their read and creation schemas.
		operations.bindCommentSchemaTo(IRiseCommentSchema.class);
		operations.bindCommentCreationSchemaTo(IRiseCommentCreationSchema.class);
	}

	private static void bindSearch(ArtifactServiceOperationBinder operations) {
		// Search binds the list of search types and the operation that runs a search.
		operations.bindListSearchTypesTo(IRiseListArtifactSearchTypesOperation.class);
		operations.bindSearchArtifactTo(IRiseSearchArtifactOperationBinderOperation.class);
	}

	private static void bindCrudOperations(ArtifactServiceOperationBinder operations) {
		// CRUD binds one operation each for create, retrieve, delete and update.
		operations.bindArtifactCreationTo(IRiseCreateArtifactOperation.class);
		operations.bindArtifactRetrievalTo(IRiseRetrieveArtifactOperation.class);
		operations.bindArtifactDeletionTo(IRiseDeleteArtifactOperation.class);
		operations.bindArtifactUpdateTo(IRiseUpdateArtifactOperation.class);
	}

	private static void bindSchemas(ArtifactServiceOperationBinder operations) {
		// Schema bindings cover the scope, the full artifact schema, the creation schema and field
		// option lookup.
		operations.bindArtifactSchemaScopeTo(IRiseArtifactSchemaScope.class);
		operations.bindArtifactSchemaRetrievalTo(IRiseArtifactSchema.class);
		operations.bindCreationSchemaTo(IRiseArtifactCreationSchema.class);
		operations.bindListFieldOptionsTo(IRiseListArtifactFieldOptionsOperationBinderOperation.class);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder operations) {
		// Each migration pairs the operation with the legacy schema class it reads from.
		operations.bindMigrateArtifactHandleTo(IRiseMigrateArtifactHandleOperation.class,
				IRiseLegacyArtifactHandleSchema.class);
		operations.bindMigrateArtifactSchemaScopeTo(IRiseMigrateArtifactSchemaScopeOperation.class,
				IRiseLegacyArtifactSchemaScope.class);
		// Only BY_PROJECT search definitions are given a migration path.
		operations.bindMigrateSearchDefinitionTo(IRiseSearchTypes.BY_PROJECT,
				IRiseMigrateSearchDefinitionOperation.class, IRiseLegacySearchDefinition.class);
	}

}
