package com.selvovo.artifacts;

import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds an {@link ArtifactRepository} from the values of a repository schema.
 */
public abstract class ArtifactRepositoryBuilder extends MutableEntity {

	protected ArtifactRepositoryBuilder(Schema schema) {
		super(schema);
	}

	protected ArtifactRepositoryBuilder(ArtifactRepository repository) {
		super(repository);
	}

	public ArtifactRepositoryBuilder location(String location) {
		// trim() lets surrounding whitespace pass, which URI.create would otherwise reject. A
		// location that is still not a valid URI throws IllegalArgumentException, and a null one
		// throws NullPointerException.
		return setAttribute(RepositoryFields.LOCATION, URI.create(location.trim()));
	}

	public ArtifactRepositoryBuilder authenticationSettings(AuthenticationSettings authenticationSettings) {
		return setAttribute(RepositoryFields.AUTHENTICATION_SETTINGS, authenticationSettings);
	}

	public @Nullable AuthenticationSettings getAuthenticationSettings() {
		// Schemas without an authentication field give null here instead of reaching getAttribute,
		// which rejects fields outside the schema.
		return getSchema().hasField(RepositoryFields.AUTHENTICATION_SETTINGS)
				? getAttribute(RepositoryFields.AUTHENTICATION_SETTINGS)
				: null;
	}

	public ArtifactRepository create() {
		return new ArtifactRepository(this);
	}

	/**
	 * Overridden only to return the builder type, so calls keep chaining with location and
	 * authenticationSettings.
	 */
	@Override
	public <V> ArtifactRepositoryBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ArtifactRepositoryBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public ArtifactRepositoryBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
