/*
 * Turns a REST map into ProxySettings. The map needs a location and may also hold username and
 * password, and no other keys. The password arrives as a secret-string payload, and the stored
 * password from the entity's original value is used when the payload does not carry one.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestSecretString;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MapToProxySettingsValueTransformation extends ValueTransformation<Map, ProxySettings> {

	/**
	 * Allowed keys. Only location is required, and the validation below checks just that key for
	 * null.
	 */
	private static final Set<String> expectedKeys = ImmutableSet.of("location", "username", "password");

	MapToProxySettingsValueTransformation() {
		super("map-to-proxy-settings", "Map to Proxy Settings", ValueType.create(Map.class),
				ValueType.create(ProxySettings.class));
	}

	@Override
	@Nullable
	public ProxySettings transform(ValueTransformationContext context, @Nullable Map value)
			throws ValidationException {
		// Unlike the other map transformations, an empty map is not short-circuited here, so it
		// fails validation for a missing location.
		if (value == null) {
			return null;
		}
		validateMap(value);
		String location = (String) value.get("location");
		String username = (String) value.get("username");
		// A password whose value is not available keeps the existing password; a missing password clears it.
		String password = extractPassword(value,
				(ProxySettings) context.getTarget().map(EntityContext::getOriginalValue).orElse(null));

		// URI.create throws IllegalArgumentException for a location that is not a valid URI.
		return ProxySettings.create(URI.create(location), username, password);
	}

	@Nullable
	String extractPassword(Map newProxySettings, @Nullable ProxySettings oldProxySettings) {
		Object passwordObject = newProxySettings.get("password");
		// A key present with a null value is treated the same as an absent key.
		if (passwordObject == null) {
			return null;
		}

		// The payload either carries the value itself or signals that the value is hidden, for
		// instance when the client echoes back a masked secret.
		RestSecretString secretString = RestSecretString.fromPayload(passwordObject);
		String password = null;
		if (secretString.valueIsAvailable()) {
			password = secretString.getValue();
		} else if (oldProxySettings != null) {
			password = oldProxySettings.getPassword();
		}

		return password;
	}

	private void validateMap(Map map) {
		ValidationStatus status = new ValidationStatus();

		// Username and password are optional, so only location is checked for null.
		if (map.get("location") == null) {
			status.addError("Property \"location\" must be specified.");
		}

		// Every key outside the allowed set adds an error, so a map with location and port reports
		// port as not permitted. A null key throws NullPointerException instead of adding a
		// validation error.
		map.keySet()
				.stream()
				.filter(value -> !expectedKeys.contains(Preconditions.checkNotNull(value)))
				.forEach(
						extraKey -> status.addError(MessageFormat.format(
								"Property \"{0}\" is not permitted for proxy settings.", extraKey)));

		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

	@Override
	public ValueTransformationBuilder<?, Map, ProxySettings> copy() {
		return ValueTransformationBuilder.of(this);
	}
}
