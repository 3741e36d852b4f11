/*
 * Turns a REST map describing a file into a java.io.File. An injected strategy handles the case
 * where it claims the context, which the exception message ties to AuthenticationSettings uploads.
 * Otherwise the map must hold exactly the keys filename and path, and path is used directly. A
 * path that is a base64 data URL is rejected outside that strategy.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MapToFileValueTransformation extends ValueTransformation<Map, File> {

	/**
	 * The map must contain exactly these keys, each with a non-null value.
	 */
	private static final Set<String> EXPECTED_KEYS = ImmutableSet.of("filename", "path");

	private final AuthenticationSettingsMapToFileTransformationStrategy authenticationSettingsMapToFileTransformationStrategy;

	@Inject
	public MapToFileValueTransformation(
			AuthenticationSettingsMapToFileTransformationStrategy authenticationSettingsMapToFileTransformationStrategy) {
		super("map-to-file", "Map to File", ValueType.create(Map.class), ValueType.create(File.class));
		this.authenticationSettingsMapToFileTransformationStrategy = authenticationSettingsMapToFileTransformationStrategy;
	}

	@Override
	public ValueTransformationBuilder<?, Map, File> copy() {
		return ValueTransformationBuilder.of(this);
	}

	@Override
	@Nullable
	public File transform(ValueTransformationContext context, @Nullable Map value) throws ValidationException {
		// Null and empty maps both mean no file and skip validation entirely.
		if (value == null || value.isEmpty()) {
			return null;
		}
		// The strategy is consulted before validation, so maps it handles need not follow the
		// filename and path key rules.
		if (authenticationSettingsMapToFileTransformationStrategy.handlesTransformation(context)) {
			return authenticationSettingsMapToFileTransformationStrategy.transform(context, value);
		}
		// Throws ValidationException listing every problem at once, so the cast below sees a
		// non-null path.
		validateMap(value);
		String path = (String) value.get("path");

		if (isDataUrl(path)) {
			throw new UnsupportedOperationException(
					"File upload target was not AuthenticationSettings, currently only uploading files as a part of AuthenticationSettings is supported");
		} else {
			return new File(path);
		}

	}

	private boolean isDataUrl(String path) {
		// For example, "data:application/octet-stream;base64,..." matches, while a plain path such
		// as "/tmp/a.txt" does not.
		return path.startsWith("data:") && path.contains(";base64,");
	}

	private void validateMap(Map map) {
		ValidationStatus status = new ValidationStatus();

		for (String key : EXPECTED_KEYS) {
			if (map.get(key) == null) {
				status.addError(MessageFormat.format("Property \"{0}\" must be specified.", key));
			}
		}

		// Each unexpected key adds its own error. A map with keys path, filename and size fails
		// with a single error naming size.
		List<?> extraKeys = (List<?>) map.keySet().stream().filter(key -> !EXPECTED_KEYS.contains(key))
				.collect(Collectors.toList());
		for (Object extraKey : extraKeys) {
			status.addError(MessageFormat.format("Property \"{0}\" is not permitted for file.", extraKey));
		}

		if (status.isError()) {
			throw new ValidationException(status);
		}

	}

}
