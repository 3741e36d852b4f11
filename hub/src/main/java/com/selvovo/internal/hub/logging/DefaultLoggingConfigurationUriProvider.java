/*
 * Builds the list of Log4j configuration URIs for a log level from system properties: a primary
 * URI picked by level, then an optional extra URI after it. The constructor resolves the primary
 * URI for every LogLevel at once, so any level whose property cannot be read or parsed makes
 * construction fail rather than a later level switch.
 */
package com.selvovo.internal.hub.logging;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.logging.LogLevel;
import com.selvovo.hub.logging.LoggingConfigurationUriProvider;
import com.selvovo.hub.logging.LoggingServices;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class DefaultLoggingConfigurationUriProvider implements LoggingConfigurationUriProvider {
	private final SystemProperties systemProperties;

	public DefaultLoggingConfigurationUriProvider(SystemProperties systemProperties) {
		this.systemProperties = Preconditions.checkNotNull(systemProperties);
		checkSystemPropertiesProvided();
	}

	@Override
	public List<URI> getConfigurationUris(@NonNull LogLevel logLevel) {
		// Primary first, extra second; the null filter drops the extra when its property is
		// absent, e.g. with only the normal property set the result for NORMAL is a one-element
		// list.
		return Stream.of(getPrimaryConfigurationUri(logLevel), getExtraConfigurationUri().orElse(null))
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

	private URI getPrimaryConfigurationUri(LogLevel logLevel) {
		return createUri(systemProperties.getPropertyChecked(getSystemPropertyKey(logLevel)));
	}

	private Optional<URI> getExtraConfigurationUri() {
		return systemProperties.getProperty(LoggingServices.SYSTEM_PROPERTY_CONFIGURATION_EXTRA).map(this::createUri);
	}

	private SystemPropertyKey<String> getSystemPropertyKey(LogLevel logLevel) {
		switch (logLevel) {
		case VERBOSE:
			return LoggingServices.SYSTEM_PROPERTY_CONFIGURATION_VERBOSE;
		case NORMAL:
			return LoggingServices.SYSTEM_PROPERTY_CONFIGURATION;
		default:
			// Only VERBOSE and NORMAL map to a property; since the constructor walks all LogLevel
			// values, a new level without a case here makes construction throw.
			throw new IllegalStateException(logLevel.name());
		}
	}

	private void checkSystemPropertiesProvided() {
		for (LogLevel logLevel : LogLevel.values()) {
			getPrimaryConfigurationUri(logLevel);
		}
	}

	private URI createUri(String url) {
		// Going through URL means the string must carry a protocol URL understands;
		// CheckedExecutor.call is used because both new URL and toURI declare checked exceptions.
		return CheckedExecutor.call(() -> new URL(url).toURI());
	}
}
