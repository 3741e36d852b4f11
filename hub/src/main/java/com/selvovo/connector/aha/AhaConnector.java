/*
 * Registers the Aha! connector under a fixed kind string and fills each binder passed in with the
 * classes that implement its repository, artifact, person, link and migration operations. The
 * connector only maps operation slots to implementing classes and never creates those objects
 * itself. A single API key authenticator handles login. Two configurators set up the REST client
 * and the value conversion. Schema retrieval and creation schemas for feature and idea artifacts
 * are bound together through a private helper, called from the artifact service binding.
 */
package com.selvovo.connector.aha;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.connector.aha.authentication.AhaApiKeyAuthenticator;
import com.selvovo.connector.aha.convert.AhaValueConversionConfigurator;
import com.selvovo.connector.aha.crud.AhaCreateArtifactOperation;
import com.selvovo.connector.aha.crud.AhaDeleteArtifactOperation;
import com.selvovo.connector.aha.crud.AhaRetrieveArtifactOperation;
import com.selvovo.connector.aha.crud.AhaUpdateArtifactOperation;
import com.selvovo.connector.aha.migration.AhaMigrateArtifactLinkOperation;
import com.selvovo.connector.aha.options.AhaListFieldOptionsBinderOperation;
import com.selvovo.connector.aha.person.AhaPersonHandleSchema;
import com.selvovo.connector.aha.person.AhaPersonSchema;
import com.selvovo.connector.aha.person.AhaRetrievePersonOperation;
import com.selvovo.connector.aha.person.AhaSearchPersonOperation;
import com.selvovo.connector.aha.repository.AhaValidateRepositoryOperation;
import com.selvovo.connector.aha.rest.AhaRestClientConfigurator;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;
import com.selvovo.connector.aha.schema.AhaArtifactLinkSchema;
import com.selvovo.connector.aha.schema.AhaArtifactSchemaScope;
import com.selvovo.connector.aha.schema.AhaFeatureArtifactCreationSchema;
import com.selvovo.connector.aha.schema.AhaFeatureArtifactSchema;
import com.selvovo.connector.aha.schema.AhaIdeaArtifactCreationSchema;
import com.selvovo.connector.aha.schema.AhaIdeaArtifactSchema;
import com.selvovo.connector.aha.search.AhaListSearchTypesOperation;
import com.selvovo.connector.aha.search.AhaSearchOperationBinderOperation;

import java.util.HashSet;
import java.util.Set;

public class AhaConnector extends AbstractArtifactConnector {

	/**
	 * The kind
	 */
	private static final String KIND = "com.selvovo.connector.aha";

	/**
	 * Constructor
	 */
	public AhaConnector() {
		// Passes the fixed kind string, which matches this connector's package name, to the base
		// connector constructor.
		super(KIND);
	}

	@Override
	/**
	 * Bind the repository schema, artifact handle schema and connector capabilities
	 */
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// The repository schema bound here defines the location, credential, proxy and throttling
		// fields that a repository carries.
		binder.bindRepositorySchemaTo(AhaRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(AhaArtifactHandleSchema.class);
		// These connector capabilities limit person search to the ID, username, email and name
		// fields.
		binder.bindConnectorCapabilitiesTo(AhaArtifactConnectorCapabilities.class);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(AhaValidateRepositoryOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// These service capabilities mark fields built from the visibility template as not
		// change-detectable.
		binder.bindArtifactServiceCapabilitiesTo(AhaArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(AhaArtifactSchemaScope.class);

		// Feature and idea schemas are bound through the helper below, after the schema scope has
		// been bound.
		bindConditionalSchemaOperations(binder);

		binder.bindListFieldOptionsTo(AhaListFieldOptionsBinderOperation.class);
		binder.bindListSearchTypesTo(AhaListSearchTypesOperation.class);

		binder.bindArtifactCreationTo(AhaCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(AhaRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(AhaUpdateArtifactOperation.class);
		binder.bindArtifactDeletionTo(AhaDeleteArtifactOperation.class);
		binder.bindSearchArtifactTo(AhaSearchOperationBinderOperation.class);

		// The person schema bound here also supplies the fields that the connector capabilities
		// allow in a person search.
		binder.bindPersonSchemaTo(AhaPersonSchema.class);
		binder.bindPersonHandleSchemaTo(AhaPersonHandleSchema.class);
		binder.bindPersonRetrievalTo(AhaRetrievePersonOperation.class);
		binder.bindPersonSearchTo(AhaSearchPersonOperation.class);

		// Only the link schema is bound here; link migration is bound separately among the
		// migration operations.
		binder.bindArtifactLinkSchemaTo(AhaArtifactLinkSchema.class);
	}

	/**
	 * Bind the schema retrieval and creation schema operations for features and ideas.
	 */
	private void bindConditionalSchemaOperations(ArtifactServiceOperationBinder binder) {
		// Features and ideas each get a retrieval schema and a matching creation schema, bound as
		// two pairs.
		binder.bindArtifactSchemaRetrievalTo(AhaFeatureArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(AhaIdeaArtifactSchema.class);

		binder.bindCreationSchemaTo(AhaFeatureArtifactCreationSchema.class);
		binder.bindCreationSchemaTo(AhaIdeaArtifactCreationSchema.class);
	}

	/**
	 * Return authenticator classes
	 */
	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		// Only one authenticator is offered, and the returned set is immutable.
		return ImmutableSet.<Class<? extends Authenticator>> of(AhaApiKeyAuthenticator.class);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// A new HashSet is built on each call, so every caller gets its own mutable set with no
		// defined iteration order.
		Set<Class<? extends Configurator<?>>> configurators = new HashSet<>();
		configurators.add(AhaRestClientConfigurator.class);
		// This configurator registers the eight value converters the connector uses.
		configurators.add(AhaValueConversionConfigurator.class);
		return configurators;
	}

	@Override
	public void bindMigrationServiceOperations(MigrationServiceOperationBinder binder) {
		// Migration support here covers artifact links only.
		binder.bindMigrateArtifactLinkTo(AhaMigrateArtifactLinkOperation.class);
	}

	@Override
	public String getLabel() {
		// Human-readable label, kept separate from the internal kind string.
		return "Aha!";
	}

}
