package com.selvovo.artifacts.spi.conversion;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts the values of one entity to the repository's form.
 */
public class ToModelValueConversion {

	/**
	 * Package-private so that ToEntityValueConversion can use both fields.
	 */
	final Conversions conversions;

	final Entity entity;

	ToModelValueConversion(Conversions conversions, Entity entity) {
		this.conversions = conversions;
		this.entity = entity;
	}

	/**
	 * The entity's value of the field.
	 */
	public ToModelValue convertValueOf(Field<?> field) {
		// The attribute is read now, when this is called, not when to() runs.
		return new ToModelValue(conversions, entity, field, entity.getAttribute(field));
	}

	public ToModelValue convertValueOf(FieldTemplate<?> template) {
		return convertValueOf(entity.getSchema().getFieldChecked(template));
	}

	/**
	 * A value of the field given apart from the entity, such as a new value of a delta.
	 */
	public ToModelValue convert(Field<?> field, @Nullable Object value) {
		// The entity still travels along, since converters receive it.
		return new ToModelValue(conversions, entity, field, value);
	}

	public <T> ToModelValue convert(FieldTemplate<T> template, @Nullable T value) {
		// Typed by the template, so the value must match the field's type at compile time; the
		// Field overload does not check.
		return new ToModelValue(conversions, entity, entity.getSchema().getFieldChecked(template), value);
	}
}
