package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.ProxySettings;

import java.net.URI;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The settings of a connection to a repository: the values of the connector's repository schema, which holds the
 * id, the connector kind, the location and the authentication settings.
 */
public class ArtifactRepository extends Entity {

	ArtifactRepository(ArtifactRepositoryBuilder builder) {
		super(builder.getSchema(), builder);
	}

	/**
	 * A builder for a new repository of the connector, with a new random id.
	 */
	public static ArtifactRepositoryBuilder builder(ArtifactConnector connector) {
		Preconditions.checkNotNull(connector, "Must provide a connector");
		// The empty braces make an anonymous subclass of the builder.
		ArtifactRepositoryBuilder builder = new ArtifactRepositoryBuilder(connector.getRepositorySchema()) {
		};
		// Kind and id are set only when the schema has them; toHandle later needs both.
		if (builder.getSchema().hasField(RepositoryFields.CONNECTOR_KIND)) {
			builder.setAttribute(RepositoryFields.CONNECTOR_KIND, connector.getKind());
		}
		if (builder.getSchema().hasField(RepositoryFields.ID)) {
			// A new random id on every call, so each builder names a distinct repository.
			builder.setAttribute(RepositoryFields.ID, UUID.randomUUID().toString());
		}
		return builder;
	}

	/**
	 * A builder holding the schema and values of this repository.
	 */
	public ArtifactRepositoryBuilder copy() {
		return new ArtifactRepositoryBuilder(this) {
		};
	}

	public ArtifactRepositoryHandle toHandle() {
		// A repository whose schema lacks the kind or id field, or leaves either empty, fails
		// here.
		return new ArtifactRepositoryHandle(getAttributeChecked(RepositoryFields.CONNECTOR_KIND),
				getAttributeChecked(RepositoryFields.ID));
	}

	public @Nullable String getLabel() {
		return getOptional(RepositoryFields.LABEL);
	}

	/**
	 * The location without redundant path segments and without a trailing slash, so that equal locations compare
	 * equal.
	 */
	public URI getNormalizedLocation() {
		URI location = getAttributeChecked(RepositoryFields.LOCATION).normalize();
		String text = location.toString();
		while (text.endsWith("/")) {
			text = text.substring(0, text.length() - 1);
		}
		return URI.create(text);
	}

	/**
	 * The username of the repository, else that of its authentication settings.
	 */
	public @Nullable String getUsername() {
		return getCredential(RepositoryFields.USERNAME);
	}

	/**
	 * The password of the repository, else that of its authentication settings.
	 */
	public @Nullable String getPassword() {
		return getCredential(RepositoryFields.PASSWORD);
	}

	/**
	 * The value of the first proxy settings field of the repository, if any.
	 */
	public @Nullable ProxySettings getProxySettings() {
		for (Field<?> field : getSchema().getFields()) {
			// Exact type match, so fields of a ProxySettings subclass are not found; the first
			// filled one in schema order wins.
			if (field.getType() == ProxySettings.class && !isAttributeEmpty(field)) {
				return (ProxySettings) getAttribute(field);
			}
		}
		return null;
	}

	/**
	 * @throws IllegalStateException
	 *             if the repository has no authentication settings
	 */
	public AuthenticationSettings getAuthenticationSettings() {
		return getAttributeChecked(RepositoryFields.AUTHENTICATION_SETTINGS);
	}

	/**
	 * True when the repository names no authenticator, so the connector's default one is used.
	 */
	public boolean usesDefaultAuthentication() {
		AuthenticationSettings settings = getOptional(RepositoryFields.AUTHENTICATION_SETTINGS);
		// Settings without an authenticator id count as default authentication too.
		return settings == null || settings.getAuthenticatorId() == null;
	}

	public boolean isInsecureConnectionAllowed() {
		// An absent field or null value counts as not allowed.
		return Boolean.TRUE.equals(getOptional(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED));
	}

	/**
	 * Names the repository in logs: its label and id.
	 */
	public String logIdentity() {
		// String.valueOf turns a missing id into "null" instead of failing, so logging never
		// throws.
		String id = String.valueOf(getOptional(RepositoryFields.ID));
		String label = getLabel();
		return label == null ? id : label + " (" + id + ")";
	}

	private <T> @Nullable T getOptional(FieldTemplate<T> template) {
		// Guards against reading a template the schema does not have; such fields read as null.
		return getSchema().hasField(template) ? getAttribute(template) : null;
	}

	private @Nullable String getCredential(FieldTemplate<String> template) {
		String value = getOptional(template);
		// The repository's own value wins; the authentication settings are consulted only when it
		// is null and their schema has the field.
		if (value == null) {
			AuthenticationSettings settings = getOptional(RepositoryFields.AUTHENTICATION_SETTINGS);
			if (settings != null && settings.getSchema().hasField(template)) {
				value = settings.getAttribute(template);
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return "ArtifactRepository{" + logIdentity() + "}";
	}
}
