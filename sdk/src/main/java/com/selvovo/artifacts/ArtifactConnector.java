package com.selvovo.artifacts;

import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A connector to one kind of repository; hands out the services that work on a configured repository.
 */
public abstract class ArtifactConnector implements OptionsProvider {

	/**
	 * Stored as the connector kind of repositories made by ArtifactRepository.builder, and so part
	 * of their handles.
	 */
	public abstract String getKind();

	public abstract String getLabel();

	/**
	 * ArtifactRepository.builder fills the kind and a new id only when this schema has those
	 * fields.
	 */
	public abstract Schema getRepositorySchema();

	/**
	 * Every ArtifactHandle of this connector is built against this schema, and Artifact.toHandle
	 * copies these fields.
	 */
	public abstract Schema getArtifactHandleSchema();

	public abstract ArtifactConnectorCapabilities getArtifactConnectorCapabilities();

	public abstract RepositoryService getRepositoryService(ArtifactRepository repository);

	public abstract ArtifactService getArtifactService(ArtifactRepository repository);

	public abstract MigrationService getMigrationService();

	public abstract ArtifactConnectorBranding getDefaultBranding();

	public abstract List<ArtifactConnectorBranding> listBrandings();

	public abstract List<ConnectorRequirement<?>> getUnsatisfiedRequirements();

	/**
	 * The input's type must match the requirement's type parameter.
	 */
	public abstract <T> void resolveUnsatisfiedRequirement(ConnectorRequirement<T> requirement, T input);

	public abstract Set<Authenticator> listAuthenticators();

	/**
	 * The authenticator of repositories whose settings name none, or null when the connector has no authenticators.
	 */
	public abstract @Nullable Authenticator getDefaultAuthenticator();

	/**
	 * May return null.
	 */
	public abstract @Nullable Authenticator getAuthenticatorById(String id);

	public abstract Set<StandardRepositoryCategory> listRepositoryCategories();

	/**
	 * Options of a field of the repository schema, for the repository being configured.
	 */
	@Override
	public abstract Options listOptions(Entity repository, Field<?> field);
}
