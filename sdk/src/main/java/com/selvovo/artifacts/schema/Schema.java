package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The fields of an entity, in order. Identities are unique within a schema; schemas are equal by their fields.
 */
public final class Schema {

	private final List<Field<?>> fields;

	public Schema(List<? extends Field<?>> fields) {
		// The copy comes first, so the duplicate check and every later lookup use the same
		// immutable list; a null field makes the copy throw.
		this.fields = ImmutableList.copyOf(fields);
		Set<String> identities = new HashSet<>();
		for (Field<?> field : this.fields) {
			// A second field with an identity already seen throws, e.g. two "summary" fields;
			// lookups by identity rely on there being at most one.
			Preconditions.checkArgument(identities.add(field.getIdentity()), "Duplicate field identity %s",
					field.getIdentity());
		}
	}

	public List<Field<?>> getFields() {
		return fields;
	}

	/**
	 * The field of the given identity. The result is raw so that callers may take it as a field of the value type
	 * they know it has.
	 */
	@SuppressWarnings("rawtypes")
	public @Nullable Field getFieldByIdentity(String identity) {
		// Identities are unique, so the first match is the only one.
		for (Field<?> field : fields) {
			if (field.getIdentity().equals(identity)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * This schema's field of the given field's identity.
	 */
	@SuppressWarnings("unchecked")
	public <T> @Nullable Field<T> getField(Field<T> field) {
		// Matches by identity only, so the field returned may have another type or template than
		// the one given; the cast is unchecked.
		return getFieldByIdentity(field.getIdentity());
	}

	/**
	 * The first field that maps to the given template.
	 */
	@SuppressWarnings("unchecked")
	public <T> @Nullable Field<T> getField(FieldTemplate<T> fieldTemplate) {
		// Several fields may map to one template; only the first in schema order is returned.
		for (Field<?> field : fields) {
			if (fieldTemplate.equals(field.getFieldTemplate())) {
				return (Field<T>) field;
			}
		}
		return null;
	}

	/**
	 * The first field that maps to a template of the given standard field.
	 */
	@SuppressWarnings("unchecked")
	public <T> @Nullable Field<T> getField(StandardField<T> standardField) {
		for (Field<?> field : fields) {
			FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
			// Fields without a template are skipped; standard fields match when their identities
			// are equal.
			if (fieldTemplate != null && standardField.equals(fieldTemplate.getStandardField())) {
				return (Field<T>) field;
			}
		}
		return null;
	}

	/**
	 * The first field of the given type that maps to a template of the given standard field.
	 */
	@SuppressWarnings("unchecked")
	public <T> @Nullable Field<T> getField(StandardField<?> standardField, Class<T> type) {
		for (Field<?> field : fields) {
			FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
			// The type must equal the field's type exactly; a field whose type is a subclass or
			// superclass of it does not match.
			if (fieldTemplate != null && standardField.equals(fieldTemplate.getStandardField())
					&& type.equals(field.getType())) {
				return (Field<T>) field;
			}
		}
		return null;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no such field
	 */
	public <T> Field<T> getFieldChecked(FieldTemplate<T> fieldTemplate) {
		return checkFound(getField(fieldTemplate), fieldTemplate.getIdentity());
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no such field
	 */
	public <T> Field<T> getFieldChecked(StandardField<T> standardField) {
		return checkFound(getField(standardField), standardField.getIdentity());
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no such field
	 */
	public <T> Field<T> getFieldChecked(StandardField<?> standardField, Class<T> type) {
		return checkFound(getField(standardField, type), standardField.getIdentity());
	}

	/**
	 * The first multi-value field with the given component type that maps to a template of the given standard field.
	 *
	 * @throws IllegalArgumentException
	 *             if there is no such field
	 */
	@SuppressWarnings("unchecked")
	public <T> Field<List<T>> getMultiValueFieldChecked(StandardField<?> standardField, Class<T> componentType) {
		// The component type must match exactly; the cast to a list field is unchecked.
		for (Field<?> field : fields) {
			FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
			if (fieldTemplate != null && standardField.equals(fieldTemplate.getStandardField())
					&& componentType.equals(field.getComponentType())) {
				return (Field<List<T>>) field;
			}
		}
		// Unlike the other checked lookups, the message also names the component type.
		throw new IllegalArgumentException(
				MessageFormat.format("No field {0} of {1} in schema", standardField.getIdentity(), componentType));
	}

	public boolean hasField(Field<?> field) {
		// Compares whole fields with equals, not just identities.
		return fields.contains(field);
	}

	public boolean hasField(FieldTemplate<?> fieldTemplate) {
		return getField(fieldTemplate) != null;
	}

	public boolean hasField(StandardField<?> standardField) {
		return getField(standardField) != null;
	}

	/**
	 * The fields that directly depend on the given field.
	 */
	public List<Field<?>> findDependentFields(Field<?> field) {
		// Only direct dependents; fields that depend on those are not included, and fields whose
		// dependsOn() is null never match.
		return fields.stream().filter(f -> field.equals(f.dependsOn())).collect(Collectors.toList());
	}

	private static <F> F checkFound(@Nullable F field, String description) {
		if (field == null) {
			throw new IllegalArgumentException(MessageFormat.format("No field {0} in schema", description));
		}
		return field;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equal only to schemas with the same fields in the same order.
		return obj instanceof Schema && fields.equals(((Schema) obj).fields);
	}

	@Override
	public int hashCode() {
		return fields.hashCode();
	}

	@Override
	public String toString() {
		return fields.stream().map(Field::getIdentity).collect(Collectors.joining(", ", "Schema[", "]"));
	}
}
