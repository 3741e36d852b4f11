/*
 * Produces a copy of an ArtifactRepository with its secret values removed, and passes any other
 * object through unchanged. The repository's schema fields are walked once: fields flagged secret
 * are cleared outright, proxy-settings fields lose their password but keep location and username,
 * and authentication-settings fields are rebuilt with their own secret fields cleared. All changes
 * go through a builder copied from the repository, so the repository passed in is not modified.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.hub.configuration.ConfigurationEntitySanitizer;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositorySanitizer implements ConfigurationEntitySanitizer {

	@Override
	public Object sanitize(Object o) {
		// Any object that is not a repository is returned as the same instance, so this sanitizer
		// can be applied to every configuration entity.
		if (o instanceof ArtifactRepository) {
			return sanitizeRepository(ArtifactRepository.class.cast(o));
		} else {
			return o;
		}
	}

	private ArtifactRepository sanitizeRepository(ArtifactRepository repository) {
		// Because the builder starts as a copy, each attribute keeps its value unless the loop
		// below sets or clears it.
		ArtifactRepositoryBuilder builder = repository.copy();
		for (Field<?> field : repository.getSchema().getFields()) {
			// The secret check comes first, so a secret field of a settings type is cleared whole
			// rather than partly sanitized.
			if (field.isSecret()) {
				builder.clearAttribute(field);
			} else if (field.getType().equals(ProxySettings.class)) {
				Field<ProxySettings> proxySettingsField = castToProxySettingsField(field);
				ProxySettings settings = repository.getAttribute(proxySettingsField);
				// Proxy settings that are null or have no password stay as copied, since there is
				// nothing to strip.
				if (settings != null && settings.getPassword() != null) {
					builder.setAttribute(proxySettingsField, sanitizeProxySettings(settings));
				}
			} else if (field.getType().equals(AuthenticationSettings.class)) {
				Field<AuthenticationSettings> authenticationSettingsField = castToAuthenticationSettingsField(field);
				AuthenticationSettings settings = repository.getAttribute(authenticationSettingsField);
				if (settings != null) {
					builder.setAttribute(authenticationSettingsField, sanitizeAuthenticationSettings(settings));
				}
			}
		}
		return builder.create();
	}

	private ProxySettings sanitizeProxySettings(ProxySettings settings) {
		// Builds new settings instead of changing the old ones: location and username carry over
		// and the password becomes null.
		return ProxySettings.create(settings.getLocation(), settings.getUsername(), null);
	}

	private AuthenticationSettings sanitizeAuthenticationSettings(AuthenticationSettings settings) {
		AuthenticationSettingsBuilder builder = settings.copy();
		// The nested settings' own schema decides which of its attributes count as secret.
		settings.getSchema().getFields().stream().filter(Field::isSecret).forEach(builder::clearAttribute);
		return builder.create();
	}

	private Field<AuthenticationSettings> castToAuthenticationSettingsField(Field<?> field) {
		// The unchecked cast rests on the caller's earlier comparison of the field type with
		// AuthenticationSettings.
		@SuppressWarnings("unchecked")
		Field<AuthenticationSettings> castField = (Field<AuthenticationSettings>) field;
		return castField;
	}

	private Field<ProxySettings> castToProxySettingsField(Field<?> field) {
		// The unchecked cast rests on the caller's earlier comparison of the field type with
		// ProxySettings.
		@SuppressWarnings("unchecked")
		Field<ProxySettings> castField = (Field<ProxySettings>) field;
		return castField;
	}

}
