package com.selvovo.artifacts;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Primitives;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Attribute values keyed by the fields of a {@link Schema}; every value is checked against its field.
 */
public abstract class Entity {

	private final Schema schema;

	/**
	 * LinkedHashMap keeps the order in which values were set for toString. Its equals and hashCode
	 * ignore order, so valueEquals does not depend on it.
	 */
	final Map<Field<?>, Object> attributes = new LinkedHashMap<>();

	/**
	 * An entity without values.
	 */
	protected Entity(Schema schema) {
		this.schema = Preconditions.checkNotNull(schema, "Must provide a schema");
	}

	/**
	 * An entity holding the values of the given source for the fields of the given schema.
	 */
	protected Entity(Schema schema, Entity source) {
		this(schema);
		Preconditions.checkNotNull(source, "Must provide a source");
		// Values are taken over unchanged. Source fields outside this schema are dropped without
		// error.
		source.attributes.forEach((field, value) -> {
			if (schema.hasField(field)) {
				attributes.put(field, value);
			}
		});
	}

	public Schema getSchema() {
		return schema;
	}

	public <T> @Nullable T getAttribute(Field<T> field) {
		checkField(field);
		Object value = attributes.get(field);
		// An unset multi-value field reads as an empty immutable list, never null. An unset
		// single-value field reads as null.
		if (value == null && field.isMultiValue()) {
			value = ImmutableList.of();
		}
		@SuppressWarnings("unchecked")
		T typed = (T) value;
		return typed;
	}

	public <T> @Nullable T getAttribute(FieldTemplate<T> fieldTemplate) {
		return getAttribute(resolve(fieldTemplate));
	}

	public <T> @Nullable T getAttribute(StandardField<T> standardField) {
		return getAttribute(resolve(standardField));
	}

	public <T> @Nullable T getAttribute(StandardField<?> standardField, Class<T> type) {
		// type.cast lets null through and throws ClassCastException for a value of another type.
		return type.cast(getAttribute(resolve(standardField)));
	}

	/**
	 * @throws IllegalStateException
	 *             if the entity has no value for the field
	 */
	public <T> T getAttributeChecked(Field<T> field) {
		T value = getAttribute(field);
		// Never throws for a multi-value field, because getAttribute gives an empty list for it.
		if (value == null) {
			throw new IllegalStateException(MessageFormat.format("No value for field {0}", field.logIdentity()));
		}
		return value;
	}

	public <T> T getAttributeChecked(FieldTemplate<T> fieldTemplate) {
		return getAttributeChecked(resolve(fieldTemplate));
	}

	public <T> T getAttributeChecked(StandardField<T> standardField) {
		return getAttributeChecked(resolve(standardField));
	}

	public <T> T getAttributeChecked(StandardField<?> standardField, Class<T> type) {
		return type.cast(getAttributeChecked(resolve(standardField)));
	}

	/**
	 * True when the value is missing, an empty collection or an empty string.
	 */
	public boolean isAttributeEmpty(Field<?> field) {
		checkField(field);
		// Reads the raw stored value, so an unset multi-value field counts as empty.
		return isEmptyValue(attributes.get(field));
	}

	public boolean isAttributeEmpty(FieldTemplate<?> fieldTemplate) {
		return isAttributeEmpty(resolve(fieldTemplate));
	}

	public boolean isAttributeEmpty(StandardField<?> standardField) {
		return isAttributeEmpty(resolve(standardField));
	}

	/**
	 * Validates the entity against its schema: each field checks its value, for example that a required field has one.
	 */
	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		validate(status);
		return status;
	}

	public void validate(ValidationStatus status) {
		// Every schema field is validated, including unset ones, so required checks see missing
		// values.
		for (Field<?> field : schema.getFields()) {
			field.validate(status, this);
		}
	}

	/**
	 * Checks that each option set on a field with options is one of the options the provider lists for it.
	 */
	public ValidationStatus validateOptions(OptionsProvider optionsProvider) {
		ValidationStatus status = new ValidationStatus();
		for (Field<?> field : schema.getFields()) {
			Object value = attributes.get(field);
			// Fields without options are skipped, and so are empty values such as null, an empty
			// list or "".
			if (!field.hasOptions() || isEmptyValue(value)) {
				continue;
			}
			// A single value is wrapped so both cases share the loop below.
			List<?> values = value instanceof List ? (List<?>) value : Collections.singletonList(value);
			Options options = optionsProvider.listOptions(this, field);
			for (Object option : values) {
				// Only ValueWithLabel elements are checked, and only by id, so an option with a
				// different label still passes. The error shows the stored label.
				if (option instanceof ValueWithLabel && options.getValueById(((ValueWithLabel) option).getId()) == null) {
					status.addError(MessageFormat.format("\"{0}\" is not a valid option for field {1}",
							((ValueWithLabel) option).getLabel(), field.getLabel()), field);
				}
			}
		}
		return status;
	}

	/**
	 * True if the other object is an entity of the same class with the same schema and the same values.
	 */
	public boolean valueEquals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing classes rather than using instanceof keeps equality symmetric between a class
		// and its subclasses.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Entity other = (Entity) obj;
		return schema.equals(other.schema) && attributes.equals(other.attributes);
	}

	/**
	 * Hash code that agrees with {@link #valueEquals(Object)}.
	 */
	protected int valueHashCode() {
		// The map hash ignores entry order, matching the map equality in valueEquals.
		return Objects.hash(schema, attributes);
	}

	@Override
	public String toString() {
		MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
		// Secret fields are masked so that toString output never carries their values.
		attributes.forEach((field, value) -> helper.add(field.getIdentity(), field.isSecret() ? "***" : value));
		return helper.toString();
	}

	void checkField(Field<?> field) {
		Preconditions.checkNotNull(field, "Must provide a field");
		// Fields of another schema are rejected with IllegalArgumentException instead of being
		// read or stored.
		Preconditions.checkArgument(schema.hasField(field), "Field %s is not part of the schema", field.logIdentity());
	}

	@SuppressWarnings("unchecked")
	<T> Field<T> resolve(FieldTemplate<T> fieldTemplate) {
		Preconditions.checkNotNull(fieldTemplate, "Must provide a field template");
		return schema.getFieldChecked(fieldTemplate);
	}

	@SuppressWarnings("unchecked")
	<T> Field<T> resolve(StandardField<T> standardField) {
		Preconditions.checkNotNull(standardField, "Must provide a standard field");
		return schema.getFieldChecked(standardField);
	}

	/**
	 * Checks the value against the field's type; lists are copied so later changes to them do not leak in.
	 */
	@Nullable
	Object checkValue(Field<?> field, @Nullable Object value) {
		checkField(field);
		if (value == null) {
			return null;
		}
		// Any Collection is accepted and stored as an unmodifiable copy in iteration order, so
		// later changes to the caller's collection do not leak in.
		if (field.isMultiValue()) {
			Preconditions.checkArgument(value instanceof Collection, "Value of %s must be a list, was %s",
					field.logIdentity(), value.getClass().getName());
			Class<?> componentType = field.getComponentType();
			List<Object> copy = new ArrayList<>();
			for (Object element : (Collection<?>) value) {
				// Null elements pass, and a null component type accepts any element. wrap lets
				// Integer values pass for an int component type.
				Preconditions.checkArgument(
						element == null || componentType == null || Primitives.wrap(componentType).isInstance(element),
						"Values of %s must be of type %s, was %s", field.logIdentity(), componentType,
						element == null ? null : element.getClass().getName());
				copy.add(element);
			}
			return Collections.unmodifiableList(copy);
		}
		// wrap maps primitive field types to their wrappers, so for an int field an Integer value
		// passes.
		Preconditions.checkArgument(Primitives.wrap(field.getType()).isInstance(value),
				"Value of %s must be of type %s, was %s", field.logIdentity(), field.getType().getName(),
				value.getClass().getName());
		return value;
	}

	static boolean isEmptyValue(@Nullable Object value) {
		// Only "" counts as an empty string. " " is a value.
		return value == null || (value instanceof Collection && ((Collection<?>) value).isEmpty())
				|| (value instanceof String && ((String) value).isEmpty());
	}
}
