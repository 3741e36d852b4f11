package com.selvovo.hub.configuration.spi;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Describes the attribute values of an {@link Entity}: one description per field, in schema order. Secret values are
 * masked.
 */
@Component
public class EntityDeltaChangeDescriptionComputer {

	/**
	 * This replaces any non-empty value of a secret field, on both the old and the new side. An
	 * empty secret still shows as absent.
	 */
	private static final String SECRET_VALUE = "***";

	/**
	 * With no original element, every field that has a value is described with its value. Otherwise only the fields
	 * of the current entity whose value differs from the original are described, with both values. The summary is
	 * the field label, prefixed by the entity label if given (e.g. "Settings - Name"), followed by " Updated" when
	 * there is an original element.
	 */
	public List<ConfigurationElementDeltaChangeDescription> computeChangeDescriptions(Optional<String> entityLabel,
			ConfigurationElementDelta delta, Function<Object, Entity> entityExtractor) {
		Entity current = entityExtractor.apply(delta.getElement());
		@Nullable
		Entity original = delta.getOriginalElement().map(entityExtractor).orElse(null);

		ImmutableList.Builder<ConfigurationElementDeltaChangeDescription> descriptions = ImmutableList.builder();
		// Only the current schema's fields are walked, so a field found only in the original is
		// never described.
		for (Field<?> field : current.getSchema().getFields()) {
			@Nullable
			String currentValue = formatValue(field, current.getAttribute(field));
			if (original == null) {
				// With no original, fields without a value are left out entirely.
				if (currentValue != null) {
					descriptions.add(new ConfigurationElementDeltaChangeDescription(
							computeSummary(entityLabel, field, false), ImmutableList.of(new SingleChangedValue(currentValue))));
				}
			} else {
				@Nullable
				Object originalAttribute = getOriginalAttribute(original, field);
				// The raw values are compared, not the formatted text. A changed secret is still
				// reported even though both sides show "***". Null, an empty string and an empty
				// collection all count as equal.
				if (!Objects.equals(normalize(current.getAttribute(field)), normalize(originalAttribute))) {
					descriptions.add(new ConfigurationElementDeltaChangeDescription(
							computeSummary(entityLabel, field, true),
							ImmutableList.of(new UpdatedChangedValue(formatValue(field, originalAttribute), currentValue))));
				}
			}
		}
		return descriptions.build();
	}

	private @Nullable Object getOriginalAttribute(Entity original, Field<?> field) {
		// The original may have another schema; a field it lacks counts as having no value.
		Field<?> originalField = original.getSchema().getFieldByIdentity(field.getIdentity());
		return originalField == null ? null : original.getAttribute(originalField);
	}

	private String computeSummary(Optional<String> entityLabel, Field<?> field, boolean updated) {
		// For example, entity label "Settings" and field "Name" give "Settings - Name". Without an
		// entity label the summary is just "Name".
		String label = entityLabel.map(l -> MessageFormat.format("{0} - {1}", l, field.getLabel()))
				.orElse(field.getLabel());
		return updated ? MessageFormat.format("{0} Updated", label) : label;
	}

	private @Nullable Object normalize(@Nullable Object value) {
		// Only empty collections and empty strings are treated as no value; a whitespace-only
		// string still counts as a value.
		if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
			return null;
		}
		if (value instanceof String && ((String) value).isEmpty()) {
			return null;
		}
		return value;
	}

	/**
	 * Null for an empty value; list values are joined with ", ", and values with labels are shown by label.
	 */
	private @Nullable String formatValue(Field<?> field, @Nullable Object value) {
		Object normalized = normalize(value);
		if (normalized == null) {
			return null;
		}
		if (field.isSecret()) {
			return SECRET_VALUE;
		}
		if (normalized instanceof Collection) {
			// Each element is formatted on its own: two labelled values "High" and "Low" give
			// "High, Low". A null element prints as "null".
			return Joiner.on(", ").join(((Collection<?>) normalized).stream().map(this::formatSingleValue)
					.collect(Collectors.toList()));
		}
		return formatSingleValue(normalized);
	}

	private String formatSingleValue(@Nullable Object value) {
		if (value instanceof ValueWithLabel) {
			return ((ValueWithLabel) value).getLabel();
		}
		return String.valueOf(value);
	}
}
