/*
 * Builds labelled values from map-shaped references, taking the identifier from a String "uri"
 * entry or, when "uri" is missing, from "name". One path resolves that identifier through artifact
 * options; the other pairs it with the String "name" entry as the label.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerValueWithLabelCreator {

	@Nullable
	ValueWithLabel createValueWithLabelFromMap(ArtifactOptions artifactOptions, Map<?, ?> value) {
		Optional<String> id = getIdentifierFromMap(value);
		if (id.isPresent()) {
			return artifactOptions.getOrCreateById(id.get());
		}
		return null;
	}

	/**
	 * Creates a {@link ValueWithLabel} if both identifier and name are present, otherwise returns empty.
	 */
	public Optional<ValueWithLabel> createValueWithLabelFromMap(Map<?, ?> value) {
		Optional<String> id = getIdentifierFromMap(value);
		Optional<String> name = getNameFromEnum(value);
		ValueWithLabel vwl = null;
		// Both entries must be Strings. For example, {"name": "High"} gives id and label both
		// "High" through the fallback, while a map without a String name gives empty.
		if (id.isPresent() && name.isPresent()) {
			vwl = ValueWithLabel.create(id.get(), name.get());
		}
		return Optional.ofNullable(vwl);
	}

	/**
	 * Uses the uri attribute, falling back to name when there is no uri attribute.
	 */
	private Optional<String> getIdentifierFromMap(Map<?, ?> value) {
		Object identifierObject = value.get("uri");
		// A non-null uri that is not a String blocks the fallback, so {"uri": 5, "name": "x"}
		// yields no identifier.
		if (identifierObject == null) {
			identifierObject = value.get("name");
		}

		String identifier = null;
		if (identifierObject instanceof String) {
			identifier = (String) identifierObject;
		}

		return Optional.ofNullable(identifier);
	}

	private Optional<String> getNameFromEnum(Map<?, ?> value) {
		Object nameObject = value.get("name");
		String name = null;
		if (nameObject instanceof String) {
			name = (String) nameObject;
		}

		return Optional.ofNullable(name);
	}
}
