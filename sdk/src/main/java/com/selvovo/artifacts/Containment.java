package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Where artifacts of a schema scope are placed: the values of the connector's containment schema, such as the
 * parent container of each container field.
 */
public class Containment extends MutableEntity {

	public Containment(Schema schema) {
		super(schema);
	}

	/**
	 * The overrides only narrow the return type so that calls chain.
	 */
	@Override
	public <V> Containment setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> Containment setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public Containment clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
