/*
 * Shared helpers for masking contributors. One turns a filter's pattern into MaskRegion spans of a
 * message. The other walks an entity's schema to collect the strings that count as secrets,
 * recursing into nested entities and collections of entities.
 */
package com.selvovo.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.internal.hub.logging.masking.AbstractSecretFilter;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractMaskingContributor implements MaskingContributor {

	protected List<MaskRegion> maskByFilterPattern(AbstractSecretFilter secretFilter, String message) {
		// A filter with no pattern yields an empty list, so nothing is masked.
		return secretFilter.getFilterPattern().map(p -> findRegions(message, p)).orElse(ImmutableList.of());
	}

	protected final Set<String> collectEntitySecrets(Entity entity) {
		Preconditions.checkNotNull(entity, "Must provide an entity");
		// Null values and values shorter than two characters are dropped, so a one-character value
		// such as "x" is never masked throughout a message.
		return entity.getSchema().getFields().stream()
				.filter(typeConstainsSecret())
				.flatMap(field -> extractSecrets(entity, field))
				.filter(s -> s != null && s.length() > 1)
				.collect(Collectors.toSet());
	}

	private Predicate<? super Field<?>> typeConstainsSecret() {
		// && binds tighter than ||. A field qualifies if it is a secret String, any entity type,
		// ProxySettings, or a multi-valued field whose component type is an entity.
		return field -> field.getType() == String.class && field.isSecret()
				|| Entity.class.isAssignableFrom(field.getType())
				|| field.getType() == ProxySettings.class
				|| (field.isMultiValue() && Entity.class.isAssignableFrom(field.getComponentType()));
	}

	private @Nullable Stream<String> extractSecrets(Entity entity, Field<?> field) {
		if (entity.isAttributeEmpty(field)) {
			return Stream.empty();
		} else {
			Object value = entity.getAttributeChecked(field);
			if (value instanceof Entity) {
				// nested case
				return collectEntitySecrets((Entity) value).stream();
			} else if (value instanceof ProxySettings) {
				// Only the proxy password is taken; a null password is removed later by the length
				// filter in collectEntitySecrets.
				return Stream.of(((ProxySettings) value).getPassword());
			} else if (value instanceof Collection<?>) {
				// Elements that are not entities are skipped; each entity element is searched
				// recursively.
				return ((Collection<?>) value).stream()
						.filter(Entity.class::isInstance)
						.flatMap(o -> collectEntitySecrets((Entity) o).stream());

			} else {
				// Reached for secret String fields, so toString() returns the secret itself.
				return Stream.of(value.toString());
			}
		}
	}

	private List<MaskRegion> findRegions(String message, Pattern pattern) {
		ImmutableList.Builder<MaskRegion> builder = ImmutableList.builder();
		Matcher matcher = pattern.matcher(message);
		// find() scans left to right for non-overlapping matches. For example, pattern "ab" in
		// "xabyab" gives regions [1,3) and [4,6), with end exclusive.
		while (matcher.find()) {
			builder.add(new MaskRegion(matcher.start(), matcher.end()));
		}
		return builder.build();
	}

}
