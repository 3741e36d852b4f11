/*
 * Turns a map value into a File when the target entity is an authentication settings builder. When
 * the source field has the cookie script identity, the map's "value" entry names a script whose
 * text is fetched, encoded as UTF-8 and externalized. Otherwise the map must have exactly the path
 * and filename keys. A base64 data URL in path is decoded and externalized under the filename, and
 * any other path is used directly as a file path. Validation failures are gathered in a
 * ValidationStatus and thrown as one ValidationException.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.repository.AuthenticationScriptFileRetriever;
import com.selvovo.hub.repository.FileExternalizationService;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.io.File;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationSettingsMapToFileTransformationStrategy {

	private static final String COOKIE_SCRIPT_IDENTITY = "cookie.script";

	private static final String PATH_KEY = "path";
	private static final String FILENAME_KEY = "filename";
	private static final Set<String> EXPECTED_MAP_KEYS = ImmutableSet.of(FILENAME_KEY, PATH_KEY);

	private final FileExternalizationService externalizationService;
	private final AuthenticationScriptFileRetriever cookieScriptLocator;

	@Inject
	public AuthenticationSettingsMapToFileTransformationStrategy(
			FileExternalizationService externalizationService,
			AuthenticationScriptFileRetriever cookieScriptLocator) {
		this.externalizationService = Preconditions.checkNotNull(externalizationService);
		this.cookieScriptLocator = Preconditions.checkNotNull(cookieScriptLocator);
	}

	/**
	 * True only when the context has a target whose entity is an AuthenticationSettingsBuilder; an
	 * empty target gives false.
	 */
	boolean handlesTransformation(ValueTransformationContext context) {
		return context.getTarget()
				.map(ec -> ec.getEntity() instanceof AuthenticationSettingsBuilder)
				.orElse(false);
	}

	File transform(ValueTransformationContext context, Map value) throws ValidationException {
		// The cookie script check comes first because that map carries "value" rather than path
		// and filename, so it would fail key validation; for example {path: "data:x;base64,AAAA",
		// filename: "a.txt"} passes key validation and is decoded, while {path: "/tmp/x"} alone
		// fails with a missing filename error.
		if (isCookieScriptTransformation(context)) {
			return transformSelectedCookieScriptToFile(value);
		}
		validateKeys(value, EXPECTED_MAP_KEYS);
		// String.valueOf turns a null path into the text "null", which is not a data URL and so
		// becomes a File of that name.
		if (isDataUrl(String.valueOf(value.get(PATH_KEY)))) {
			return transformDataUrlToFile(value);
		}
		return new File(String.valueOf(value.get(PATH_KEY)));
	}

	private boolean isCookieScriptTransformation(ValueTransformationContext context) {
		return context.getSource()
				.flatMap(db -> db.getField())
				.map(f -> COOKIE_SCRIPT_IDENTITY.equals(f.getIdentity()))
				.orElse(false);
	}

	private File transformSelectedCookieScriptToFile(Map<String, ?> value) {
		validateCookieScriptMap(value);
		// The "value" entry is read as the script file name and used both to fetch the script
		// content and as the name of the externalized file.
		String filename = (String) value.get("value");

		byte[] contents = cookieScriptLocator.getFileContent(filename).getBytes(Charsets.UTF_8);
		return CheckedExecutor.call(() -> externalizationService.externalizeRepositoryFile(contents, filename));
	}

	private File transformDataUrlToFile(Map<String, ?> value) {
		validateDataUrlMap(value);
		String filename = (String) value.get(FILENAME_KEY);
		String path = (String) value.get(PATH_KEY);
		byte[] contents = getData(path);

		return CheckedExecutor.call(() -> externalizationService.externalizeRepositoryFile(contents, filename));
	}

	private void validateCookieScriptMap(Map<String, ?> value) {
		ValidationStatus status = new ValidationStatus();
		if (!value.containsKey("value")) {
			status.addError("Property \"value\" must be specified.");
			throw new ValidationException(status);
		}
	}

	private void validateDataUrlMap(Map<String, ?> map) {
		ValidationStatus status = new ValidationStatus();
		validatePathContainsData((String) map.get(PATH_KEY), status);
		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

	/**
	 * Both checks add to the same status before anything is thrown, so one exception reports every
	 * problem; for example {path, size} yields a missing filename error and a "size is not
	 * permitted" error together.
	 */
	private void validateKeys(Map<String, ?> map, Set<String> expectedKeys) {
		ValidationStatus status = new ValidationStatus();
		validateHasAllExpectedKeys(map, expectedKeys, status);
		validateHasNoExtraKeys(map, expectedKeys, status);
		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

	private void validateHasAllExpectedKeys(Map<String, ?> map, Set<String> expectedKeys, ValidationStatus status) {
		for (String key : expectedKeys) {
			if (!map.containsKey(key)) {
				status.addError(MessageFormat.format("Property \"{0}\" must be specified.", key));
			}
		}
	}

	private void validateHasNoExtraKeys(Map<String, ?> map, Set<String> expectedKeys, ValidationStatus status) {
		final List<String> extraKeys = map.keySet().stream()
				.filter(k -> !expectedKeys.contains(k))
				.collect(Collectors.toList());
		for (Object extraKey : extraKeys) {
			status.addError(MessageFormat.format("Property \"{0}\" is not permitted for file.", extraKey));
		}
	}

	private void validatePathContainsData(@Nullable String path, ValidationStatus status) {
		// A null path adds no error here; only a non-null path lacking the data URL form is
		// rejected.
		if (path != null && !isDataUrl(path)) {
			status.addError("Property \"path\" must contain the data for the file");
		}
	}

	private boolean isDataUrl(String path) {
		// A data URL needs both the "data:" prefix and a ";base64," marker;
		// "data:image/png;base64,XYZ" qualifies while "data:text/plain,hello" does not.
		return path.startsWith("data:") && path.contains(";base64,");
	}

	private byte[] getData(String url) {
		// Decodes everything after the last comma, which for a data URL is the base64 payload; the
		// basic decoder throws IllegalArgumentException on text that is not valid base64.
		return Base64.getDecoder().decode(url.substring(url.lastIndexOf(',') + 1));
	}

}
