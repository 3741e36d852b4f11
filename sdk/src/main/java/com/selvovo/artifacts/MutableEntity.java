package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An {@link Entity} whose values can be set and cleared.
 */
public abstract class MutableEntity extends Entity {

	protected MutableEntity(Schema schema) {
		super(schema);
	}

	/**
	 * Starts with the schema and the values of the given entity.
	 */
	protected MutableEntity(Entity entity) {
		super(entity.getSchema(), entity);
	}

	/**
	 * Sets the value of the field; a null value clears it.
	 * 
	 * @throws IllegalArgumentException
	 *             if the field is not part of the schema or the value does not fit the field's type
	 */
	public <V> MutableEntity setAttribute(Field<V> field, @Nullable V value) {
		// The value is checked before anything is stored. A null result removes the entry rather
		// than storing null, so cleared and never set look the same.
		Object checked = checkValue(field, value);
		if (checked == null) {
			attributes.remove(field);
		} else {
			attributes.put(field, checked);
		}
		return this;
	}

	public <V> MutableEntity setAttribute(FieldTemplate<V> key, @Nullable V value) {
		return setAttribute(resolve(key), value);
	}

	public MutableEntity clearAttribute(Field<?> field) {
		// Checking the field means a field outside the schema fails instead of being silently
		// ignored.
		checkField(field);
		attributes.remove(field);
		return this;
	}

	/**
	 * Clears the value of the schema's field for the template.
	 */
	public MutableEntity clearAttribute(FieldTemplate<?> template) {
		return clearAttribute(resolve(template));
	}
}
