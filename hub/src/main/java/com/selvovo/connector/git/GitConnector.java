/*
 * Registers the Git connector with the artifact framework by binding schema, capability,
 * validation, retrieval, search, person and field-option operation classes to the builders the
 * base connector passes in. It also supplies the connector's label, exception converter,
 * configurators, authenticators and repository category. Each method only names implementation
 * classes; creating and calling them is left to the framework, so adding a Git feature means
 * adding its class and binding it in the matching method here.
 */
package com.selvovo.connector.git;

import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.ExceptionConverter;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.git.authentication.GitPublicPrivateKeyAuthenticator;
import com.selvovo.connector.git.authentication.GitUsernamePasswordAuthenticator;
import com.selvovo.connector.git.convert.values.GitValueConversionConfigurator;
import com.selvovo.connector.git.crud.GitRetrieveArtifactOperation;
import com.selvovo.connector.git.options.GitListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.git.person.GitListPersonsOperation;
import com.selvovo.connector.git.person.GitPersonHandleSchema;
import com.selvovo.connector.git.person.GitPersonSchema;
import com.selvovo.connector.git.repository.GitValidateRepositoryOperation;
import com.selvovo.connector.git.schema.GitArtifactHandleSchema;
import com.selvovo.connector.git.schema.GitArtifactSchema;
import com.selvovo.connector.git.schema.GitArtifactSchemaScope;
import com.selvovo.connector.git.search.GitListSearchesTypes;
import com.selvovo.connector.git.search.GitSearchOperationBinder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GitConnector extends AbstractArtifactConnector {
	/**
	 * Kind identifier handed to the base class by the public no-argument constructor.
	 */
	private static final String KIND = "com.selvovo.connector.git";

	public GitConnector() {
		this(KIND);
	}

	/**
	 * Lets a subclass register under a different kind while reusing every binding below.
	 */
	protected GitConnector(String kind) {
		super(kind);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder builder) {
		builder.bindRepositorySchemaTo(GitRepositorySchema.class);
		builder.bindArtifactHandleSchemaTo(GitArtifactHandleSchema.class);
		builder.bindConnectorCapabilitiesTo(GitConnectorCapabilities.class);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactRepositoryBuilder repository,
			ListFieldOptionsOperationBinder binder) {
		// Ties the hosting-service dropdown on the repository form to the operation that lists the
		// hosting service enum values.
		binder.bind(GitListHostingServicesOperation.class, GitRepositorySchema.HOSTING_SERVICE);
	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder builder) {
		// Only validation is bound at repository level; the other repository-wide bindings are the
		// schema and capabilities set in bindConnectorOperations.
		builder.bindValidationTo(GitValidateRepositoryOperation.class);

	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder builder) {
		// The schema scope is bound first, ahead of the schema, retrieval, capability, search and
		// person operations.
		builder.bindArtifactSchemaScopeTo(GitArtifactSchemaScope.class);
		builder.bindListFieldOptionsTo(GitListArtifactFieldOptionsOperationBinderOperation.class);
		builder.bindArtifactSchemaRetrievalTo(GitArtifactSchema.class);
		builder.bindArtifactRetrievalTo(GitRetrieveArtifactOperation.class);
		builder.bindArtifactServiceCapabilitiesTo(GitArtifactServiceCapabilities.class);
		// Search and person bindings are split into helpers but go to the same builder as the
		// lines above.
		bindSearchOperations(builder);
		bindPersonOperations(builder);

	}

	private void bindSearchOperations(ArtifactServiceOperationBinder builder) {
		builder.bindListSearchTypesTo(GitListSearchesTypes.class);
		builder.bindSearchArtifactTo(GitSearchOperationBinder.class);
	}

	private void bindPersonOperations(ArtifactServiceOperationBinder builder) {
		// Person handle schema, full person schema and person listing are bound together, and the
		// person search fields in GitConnectorCapabilities refer to fields of that person schema.
		builder.bindPersonHandleSchemaTo(GitPersonHandleSchema.class);
		builder.bindPersonSchemaTo(GitPersonSchema.class);
		builder.bindListPersonsTo(GitListPersonsOperation.class);
	}

	@Override
	public String getLabel() {
		return "Git";
	}

	@Override
	protected Class<? extends ExceptionConverter> getExceptionConverterClass() {
		return GitExceptionConverter.class;
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// A fresh set is built on each call and holds the value conversion and concurrency
		// configurators; being a HashSet, it implies no order between them.
		Set<Class<? extends Configurator<?>>> configurators = new HashSet<Class<? extends Configurator<?>>>();
		configurators.add(GitValueConversionConfigurator.class);
		configurators.add(GitConcurrencyConfigurator.class);
		return configurators;
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		Set<Class<? extends Authenticator>> authenticators = new HashSet<Class<? extends Authenticator>>();
		// Two authentication modes are offered: username with password, and public/private key.
		authenticators.add(GitUsernamePasswordAuthenticator.class);
		authenticators.add(GitPublicPrivateKeyAuthenticator.class);
		return authenticators;
	}

	@Override
	protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
		// The default must be one of the classes returned by getAuthenticatorClasses; here it is
		// username and password.
		return GitUsernamePasswordAuthenticator.class;
	}

	@Override
	public Set<StandardRepositoryCategory> listRepositoryCategories() {
		// Git repositories are listed only under the version control category.
		return Collections.singleton(StandardRepositoryCategory.VERSION_CONTROL);
	}
}
