/*
 * Builds a sanitized copy of a Configuration. It copies the entities-by-type multimap, passes
 * every entity through each injected ConfigurationEntitySanitizer in turn, and then drops any
 * Entity that holds a non-empty secret field, either directly or in an attribute value that is
 * itself an Entity. The input's multimap is copied before any change, and the result is a new
 * Configuration carrying the input's prohibited types and the filtered multimap. Sanitizers run in
 * the iteration order of the injected set.
 */
package com.selvovo.internal.hub.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.configuration.ConfigurationEntitySanitizer;
import com.selvovo.hub.configuration.ConfigurationSanitizationService;
import com.selvovo.hub.configuration.spi.Configuration;

import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ConfigurationSanitizationService}.
 * 
 */
@Component
public class DefaultConfigurationSanitizationService implements ConfigurationSanitizationService {

	private final Set<ConfigurationEntitySanitizer> configurationEntitySanitizers;
	private final Logger logger;

	@Inject
	public DefaultConfigurationSanitizationService(Set<ConfigurationEntitySanitizer> configurationEntitySanitizers) {
		this(configurationEntitySanitizers, LoggerFactory.getLogger(DefaultConfigurationSanitizationService.class));
	}

	DefaultConfigurationSanitizationService(Set<ConfigurationEntitySanitizer> configurationEntitySanitizers,
	        Logger logger) {
		// The logger is injectable through this constructor so that the warnings for excluded
		// entities can be observed.
		this.configurationEntitySanitizers = checkNotNull(configurationEntitySanitizers);
		this.logger = checkNotNull(logger);
	}

	@Override
	public Configuration sanitize(Configuration configuration) {
		checkNotNull(configuration, "Must supply a configuration");

		// create modifiable copy
		ListMultimap<Class<?>, Object> configurationCopy = ArrayListMultimap.create(configuration.getEntitiesByType());

		// Sanitizers run before the secret check, so an entity whose secret value a sanitizer has
		// cleared is kept rather than removed.
		sanitizeWithSanitizers(configurationCopy);

		removeEntitiesWithSecretValues(configurationCopy);

		return new Configuration(configuration.getProhibitedTypes(), configurationCopy);
	}

	private void sanitizeWithSanitizers(ListMultimap<Class<?>, Object> configuration) {
		configurationEntitySanitizers.forEach(sanitizer -> sanitizeWithSanitizer(sanitizer, configuration));
	}

	private void sanitizeWithSanitizer(ConfigurationEntitySanitizer sanitizer,
	        ListMultimap<Class<?>, Object> configuration) {

		// Avoid concurrent modification of the configuration being sanitized. Create copy and replace original
		// entries with sanitized entries
		ListMultimap<Class<?>, Object> configurationCopy = ArrayListMultimap.create(configuration);
		// Each entry is removed and its sanitized value is appended under the same key, which
		// keeps the order within a key: for key K with [a, b], the list becomes [b, a'] and then
		// [a', b'].
		configurationCopy.entries().stream().forEach(e -> {
			configuration.remove(e.getKey(), e.getValue());
			configuration.put(e.getKey(), sanitizer.sanitize(e.getValue()));
		});
	}

	private void removeEntitiesWithSecretValues(ListMultimap<Class<?>, Object> configuration) {
		// Avoid concurrent modification of the configuration being sanitized. Create copy and remove entities with
		// secret values
		ListMultimap<Class<?>, Object> configurationCopy = ArrayListMultimap.create(configuration);
		// Each flagged entry removes one equal occurrence from the working multimap, so the flags
		// are computed on the unchanged copy.
		configurationCopy.entries().stream().filter(e -> isEntityWithSecretValues(e.getValue()))
		        .forEach(e -> configuration.remove(e.getKey(), e.getValue()));
	}

	private boolean isEntityWithSecretValues(@Nullable Object value) {
		// Only values that are Entity instances are inspected; null and any other value give
		// false.
		if (value instanceof Entity) {
			// Check for a non-empty SECRET field
			Entity entity = (Entity) value;
			for (Field<?> field : entity.getSchema().getFields()) {
				if (field.isSecret() && !entity.isAttributeEmpty(field)) {
					// The log names only the entity's class and the field's log identity, not the
					// secret value itself.
					logger.warn("Excluding entity of type {} due to unexpected value for secret field {}.", entity
					        .getClass().getSimpleName(), field.logIdentity());
					return true;
				}
				// check for non-empty SECRET fields in referenced entities
				if (isEntityWithSecretValues(entity.getAttribute(field))) {
					return true;
				}
			}
		}
		// else does not contain a secret field (or not an entity)
		return false;
	}

}
