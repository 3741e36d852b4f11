/*
 * Hands the framework the LeanKit class to use for each operation: connector capabilities and
 * schemas, repository validation and metadata, artifact, search, comment, transition, web link,
 * attachment and person operations, and repository migration. Each bind method passes classes, not
 * instances, to the binder it receives. The connector also supplies configurators for the REST
 * client and for value conversion, a single token authenticator, and its display label.
 */
package com.selvovo.connector.leankit;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.leankit.authentication.LeankitTokenAuthenticator;
import com.selvovo.connector.leankit.crud.LeanKitCreateArtifactOperation;
import com.selvovo.connector.leankit.crud.LeanKitCreateAttachmentOperation;
import com.selvovo.connector.leankit.crud.LeanKitDeleteArtifactOperation;
import com.selvovo.connector.leankit.crud.LeanKitDeleteAttachmentOperation;
import com.selvovo.connector.leankit.crud.LeanKitListPersonsOperation;
import com.selvovo.connector.leankit.crud.LeanKitListTransitionsOperation;
import com.selvovo.connector.leankit.crud.LeanKitPerformTransition;
import com.selvovo.connector.leankit.crud.LeanKitRetrieveArtifactOperation;
import com.selvovo.connector.leankit.crud.LeanKitRetrieveAttachment;
import com.selvovo.connector.leankit.crud.LeanKitUpdateArtifactOperation;
import com.selvovo.connector.leankit.migration.LeanKitMigrateRepositorySchemaOperation;
import com.selvovo.connector.leankit.options.LeanKitListOptionsBinderOperation;
import com.selvovo.connector.leankit.schema.LeanKitArtifactCreationSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitAttachmentCreationSchema;
import com.selvovo.connector.leankit.schema.LeanKitAttachmentSchema;
import com.selvovo.connector.leankit.schema.LeanKitCommentCreationSchema;
import com.selvovo.connector.leankit.schema.LeanKitCommentSchema;
import com.selvovo.connector.leankit.schema.LeanKitPersonHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitPersonSchema;
import com.selvovo.connector.leankit.schema.LeanKitSchemaScope;
import com.selvovo.connector.leankit.schema.LeanKitWebLinkCreationSchema;
import com.selvovo.connector.leankit.schema.LeanKitWebLinkSchema;
import com.selvovo.connector.leankit.search.LeanKitListSearchTypes;
import com.selvovo.connector.leankit.search.LeanKitSearchArtifactOperationBinder;

import java.util.HashSet;
import java.util.Set;

public class LeanKitConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier passed to the base class; its value is the connector's package name.
	 */
	private static final String KIND = "com.selvovo.connector.leankit";

	public LeanKitConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder operationBinder) {
		// Connector-level bindings: the capabilities object and the schemas that describe a
		// repository and an artifact handle.
		operationBinder.bindConnectorCapabilitiesTo(LeanKitArtifactConnectorCapabilities.class);
		operationBinder.bindRepositorySchemaTo(LeanKitRepositorySchema.class);
		operationBinder.bindArtifactHandleSchemaTo(LeanKitArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder operationBinder) {
		// Repository-level bindings cover validating a configured repository and retrieving its
		// metadata.
		operationBinder.bindValidationTo(LeanKitValidateOperation.class);
		operationBinder.bindMetadataRetrievalTo(LeanKitRetrieveRepositoryMetadataOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder operationBinder) {
		// The artifact schema scope, field option listing, creation schema and artifact schema are
		// bound before the create, retrieve, update and delete operations.
		operationBinder.bindArtifactSchemaScopeTo(LeanKitSchemaScope.class);
		operationBinder.bindListFieldOptionsTo(LeanKitListOptionsBinderOperation.class);
		operationBinder.bindCreationSchemaTo(LeanKitArtifactCreationSchema.class);
		operationBinder.bindArtifactSchemaRetrievalTo(LeanKitArtifactSchema.class);
		operationBinder.bindArtifactServiceCapabilitiesTo(LeanKitArtifactServiceCapabilities.class);
		operationBinder.bindArtifactCreationTo(LeanKitCreateArtifactOperation.class);
		operationBinder.bindArtifactRetrievalTo(LeanKitRetrieveArtifactOperation.class);
		operationBinder.bindArtifactUpdateTo(LeanKitUpdateArtifactOperation.class);
		operationBinder.bindArtifactDeletionTo(LeanKitDeleteArtifactOperation.class);
		// Search is split into listing the available search types and running a search, each bound
		// to its own class.
		operationBinder.bindListSearchTypesTo(LeanKitListSearchTypes.class);
		operationBinder.bindSearchArtifactTo(LeanKitSearchArtifactOperationBinder.class);
		// Comments, transitions and web links are bound here; the schema bindings describe their
		// shape, while the transition classes list and perform state changes.
		operationBinder.bindCommentCreationSchemaTo(LeanKitCommentCreationSchema.class);
		operationBinder.bindCommentSchemaTo(LeanKitCommentSchema.class);
		operationBinder.bindListTransitionsTo(LeanKitListTransitionsOperation.class);
		operationBinder.bindPerformTransitionTo(LeanKitPerformTransition.class);
		operationBinder.bindWebLinkCreationSchemaTo(LeanKitWebLinkCreationSchema.class);
		operationBinder.bindWebLinkSchemaTo(LeanKitWebLinkSchema.class);
		// Attachments get a creation schema, then create, retrieve, schema and delete bindings.
		operationBinder.bindAttachmentCreationSchemaTo(LeanKitAttachmentCreationSchema.class);
		operationBinder.bindAttachmentCreationTo(LeanKitCreateAttachmentOperation.class);
		operationBinder.bindAttachmentRetrievalTo(LeanKitRetrieveAttachment.class);
		operationBinder.bindAttachmentSchemaTo(LeanKitAttachmentSchema.class);
		operationBinder.bindAttachmentDeletionTo(LeanKitDeleteAttachmentOperation.class);
		// Person bindings pair the handle and full schemas with listing; the searchable person
		// fields are declared in LeanKitArtifactConnectorCapabilities.
		operationBinder.bindPersonHandleSchemaTo(LeanKitPersonHandleSchema.class);
		operationBinder.bindPersonSchemaTo(LeanKitPersonSchema.class);
		operationBinder.bindListPersonsTo(LeanKitListPersonsOperation.class);
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder bindings) {
		// Repository schema migration is the only operation bound for the migration service.
		bindings.bindMigrateArtifactRepositoryTo(LeanKitMigrateRepositorySchemaOperation.class);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// A new mutable set holding the REST client and value conversion configurators is built on
		// each call.
		Set<Class<? extends Configurator<?>>> configurators = new HashSet<Class<? extends Configurator<?>>>();
		configurators.add(LeanKitRestClientConfigurator.class);
		configurators.add(LeanKitValueConversionConfigurator.class);
		return configurators;
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		// LeankitTokenAuthenticator is the only authenticator offered, returned in an immutable
		// set.
		return ImmutableSet.<Class<? extends Authenticator>> of(LeankitTokenAuthenticator.class);
	}

	@Override
	public String getLabel() {
		// The display label uses the Planview AgilePlace name, while KIND and the class names keep
		// LeanKit.
		return "Planview AgilePlace";
	}

}
