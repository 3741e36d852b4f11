/*
 * Wraps an ArtifactConnector and forwards every override to it. Two methods add repository
 * handling on the way. getArtifactService first passes the repository to the disabled-connection
 * validator and only then delegates. getRepositoryService runs no check itself; it wraps the
 * delegate's service in a new RepositoryServiceProxy that receives the same validator and tracker.
 * The other methods, covering labels, schemas, capabilities, brandings, requirements,
 * authenticators, migration, categories and options, forward unchanged.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactConnectorBranding;
import com.selvovo.artifacts.ArtifactConnectorCapabilities;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.RepositoryService;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.repository.RepositoryConnectionDisabledValidator;
import com.selvovo.hub.repository.RepositoryServiceProxyValidateTracker;

import java.util.List;
import java.util.Set;

public class ArtifactConnectorProxy extends ArtifactConnector {

	/**
	 * The wrapped connector that every override delegates to; getInstance returns it for callers
	 * that need the unwrapped object.
	 */
	private final ArtifactConnector instance;
	/**
	 * Shared with each RepositoryServiceProxy this connector creates.
	 */
	private final RepositoryConnectionDisabledValidator repositoryConnectionDisabledValidator;
	/**
	 * Not used directly here; it is only handed on to RepositoryServiceProxy.
	 */
	private final RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker;

	public ArtifactConnectorProxy(ArtifactConnector artifactConnector,
			RepositoryConnectionDisabledValidator repositoryConnectionDisabledValidator,
			RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker) {
		super();
		this.instance = artifactConnector;
		this.repositoryConnectionDisabledValidator = repositoryConnectionDisabledValidator;
		this.repositoryServiceProxyValidateTracker = repositoryServiceProxyValidateTracker;
	}

	public ArtifactConnector getInstance() {
		return instance;
	}

	@Override
	public RepositoryService getRepositoryService(ArtifactRepository artifactRepository) {
		// Builds a new proxy on each call, so two calls return distinct wrappers around whatever
		// the delegate returns.
		return new RepositoryServiceProxy(instance.getRepositoryService(artifactRepository),
				repositoryConnectionDisabledValidator, repositoryServiceProxyValidateTracker);
	}

	@Override
	public ArtifactService getArtifactService(ArtifactRepository artifactRepository) {
		// Validation runs first, so if validate throws, the delegate is never asked for a service
		// and the exception reaches the caller.
		repositoryConnectionDisabledValidator.validate(artifactRepository);
		return instance.getArtifactService(artifactRepository);
	}

	/**
	 * This and the following overrides take no ArtifactRepository and forward without any
	 * validation.
	 */
	@Override
	public String getLabel() {
		return instance.getLabel();
	}

	@Override
	public String getKind() {
		return instance.getKind();
	}

	@Override
	public Schema getRepositorySchema() {
		return instance.getRepositorySchema();
	}

	@Override
	public Schema getArtifactHandleSchema() {
		return instance.getArtifactHandleSchema();
	}

	@Override
	public ArtifactConnectorCapabilities getArtifactConnectorCapabilities() {
		return instance.getArtifactConnectorCapabilities();
	}

	@Override
	public List<ArtifactConnectorBranding> listBrandings() {
		return instance.listBrandings();
	}

	@Override
	public List<ConnectorRequirement<?>> getUnsatisfiedRequirements() {
		return instance.getUnsatisfiedRequirements();
	}

	@Override
	public <T> void resolveUnsatisfiedRequirement(ConnectorRequirement<T> requirement, T input) {
		instance.resolveUnsatisfiedRequirement(requirement, input);
	}

	@Override
	public Set<Authenticator> listAuthenticators() {
		return instance.listAuthenticators();
	}

	@Override
	public Authenticator getDefaultAuthenticator() {
		return instance.getDefaultAuthenticator();
	}

	@Override
	public Authenticator getAuthenticatorById(String id) {
		return instance.getAuthenticatorById(id);
	}

	@Override
	public MigrationService getMigrationService() {
		return instance.getMigrationService();
	}

	@Override
	public Set<StandardRepositoryCategory> listRepositoryCategories() {
		return instance.listRepositoryCategories();
	}

	@Override
	public Options listOptions(Entity entity, Field<?> field) {
		return instance.listOptions(entity, field);
	}

	@Override
	public ArtifactConnectorBranding getDefaultBranding() {
		return instance.getDefaultBranding();
	}
}
