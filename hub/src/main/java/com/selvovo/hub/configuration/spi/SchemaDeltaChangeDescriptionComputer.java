/*
 * Builds human-readable change descriptions for a schema that belongs to a configuration element.
 * computeChangeDescriptions pulls the current schema, and the original one if there is one, out of
 * the delta through the caller's extractor. It turns them into one
 * ConfigurationElementDeltaChangeDescription per kind of change. Each description pairs a count
 * summary from getCountSummary with one formatted entry per field. Entries come from formatField,
 * which adds the field's id, optional smart field, type, required and read-only flags.
 */
package com.selvovo.hub.configuration.spi;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.artifacts.SchemaDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.ChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SchemaDeltaChangeDescriptionComputer {
	/**
	 * Each constant pairs the label that follows the field count with the preposition placed
	 * before the schema label. NONE has an empty label, so its summary shows only the count.
	 */
	private enum ChangeDescription {
		CHANGE("in", "Changed"), ADD("to", "Added"), REMOVE("from", "Removed"), NONE("in", "");

		private final String joiningString;
		private final String label;

		public String getJoiningString() {
			return joiningString;
		}

		public String getLabel() {
			return label;
		}

		ChangeDescription(String joiningString, String label) {
			this.joiningString = joiningString;
			this.label = label;
		}
	};

	/**
	 * Order of results is removed, then added, then changed, and each group is skipped when empty.
	 */
	public List<ConfigurationElementDeltaChangeDescription> computeChangeDescriptions(Optional<String> schemaLabel,
			ConfigurationElementDelta delta, Function<Object, Schema> schemaExtractor) {
		Schema current = schemaExtractor.apply(delta.getElement());
		// With no original element there is nothing to diff, so every current field is listed
		// under NONE. For example, 3 fields and label "Contacts" give "3 Fields in Contacts".
		if (!delta.getOriginalElement().isPresent()) {
			return ImmutableList
					.of(createDescription(getCountSummary(schemaLabel, current.getFields(), ChangeDescription.NONE),
							current.getFields()));
		}
		Schema original = schemaExtractor.apply(delta.getOriginalElement().get());
		SchemaDelta schemaDelta = SchemaDelta.create(original, current);
		// An unchanged schema yields an empty list rather than a description with zero fields.
		if (schemaDelta.isEmpty()) {
			return ImmutableList.of();
		}
		Builder<ConfigurationElementDeltaChangeDescription> descriptions = ImmutableList.builder();
		if (!schemaDelta.getRemovedValues().isEmpty()) {
			List<Field<?>> fields = schemaDelta.getRemovedValues();
			descriptions.add(createDescription(getCountSummary(schemaLabel, fields, ChangeDescription.REMOVE), fields));
		}
		if (!schemaDelta.getNewValues().isEmpty()) {
			List<Field<?>> fields = schemaDelta.getNewValues();
			descriptions.add(createDescription(getCountSummary(schemaLabel, fields, ChangeDescription.ADD), fields));			
		}
		if (!schemaDelta.getChangedValues().isEmpty()) {
			List<Field<?>> fields = schemaDelta.getChangedValues();
			// Changed fields need the original schema so each entry can show its before and after
			// forms.
			descriptions.add(createDescriptionWithOriginalValues(
					getCountSummary(schemaLabel, fields, ChangeDescription.CHANGE), fields, original));
		}
		return descriptions.build();
	}

	/**
	 * Builds "<count> Field[s][ <label>][ <joiner> <schemaLabel>]". For example, 1 removed field
	 * with label "Orders" gives "1 Field Removed from Orders", and 2 added fields with no label
	 * give "2 Fields Added".
	 */
	@SuppressWarnings("null")
	private String getCountSummary(Optional<String> schemaLabel, List<Field<?>> fields,
			ChangeDescription changeDescription) {
		StringBuilder builder = new StringBuilder();
		builder.append(fields.size()).append(" Field");
		// Zero and any count above one take the plural, so 0 gives "0 Fields".
		if (fields.size() != 1) {
			builder.append("s");
		}
		if (!changeDescription.getLabel().isEmpty()) {
			builder.append(" ").append(changeDescription.getLabel());
		}
		if (schemaLabel.isPresent()) {
			builder.append(" ").append(changeDescription.getJoiningString()).append(" ").append(schemaLabel.get());
		}
		return builder.toString();
	}

	private ConfigurationElementDeltaChangeDescription createDescription(String summary, List<Field<?>> fields) {
		List<ChangedValue> changedValues = fields.stream().map(this::formatField)
				.map(f -> new SingleChangedValue(f)).collect(Collectors.toList());
		return new ConfigurationElementDeltaChangeDescription(summary, changedValues);
	}

	private ConfigurationElementDeltaChangeDescription createDescriptionWithOriginalValues(String summary,
			List<Field<?>> fields, Schema originalSchema) {
		List<ChangedValue> changedValues = fields.stream().map(f -> {
			String formatted = formatField(f);
			// The original field is matched by identity, not label, so a renamed field still pairs
			// with its old form.
			Field<?> original = originalSchema.getFieldByIdentity(f.getIdentity());
			// With no field of the same identity in the original schema, the old value is passed
			// as null.
			String formattedOriginal = original == null ? null : formatField(original);
			return new UpdatedChangedValue(formattedOriginal, formatted);
		}).collect(Collectors.toList());
		return new ConfigurationElementDeltaChangeDescription(summary, changedValues);
	}

	private String formatField(Field<?> field) {
		// Produces "label (metadata)", for example "Name (ID: ..., Type: ..., Required: true, Read
		// Only: false)".
		return MessageFormat.format("{0} ({1})", field.getLabel(), formatMetadata(field));
	}

	private String formatMetadata(Field<?> field) {
		Optional<String> formattedFieldTemplate = formatFieldTemplate(field.getFieldTemplate());
		ValueType<?> type = ValueType.create(field);
		// The Smart Field part appears only when the field has a template whose standard field
		// gives a label.
		if (formattedFieldTemplate.isPresent()) {
			return MessageFormat.format("ID: {0}, Smart Field: {1}, Type: {2}, Required: {3}, Read Only: {4}",
					field.getIdentity(), formattedFieldTemplate.get(), type.getName(), field.isRequired(),
					field.isReadOnly());

		} else {
			return MessageFormat.format("ID: {0}, Type: {1}, Required: {2}, Read Only: {3}", field.getIdentity(),
					type.getName(), field.isRequired(), field.isReadOnly());
		}
	}

	private Optional<String> formatFieldTemplate(@Nullable FieldTemplate<?> fieldTemplate) {
		// A null template, or a template with no standard field or label, results in an empty
		// Optional.
		return Optional.ofNullable(fieldTemplate).map(FieldTemplate::getStandardField).map(StandardField::getLabel);
	}
}
