package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link PersonSearchScope} from the values of the person search scope schema.
 */
public class PersonSearchScopeBuilder extends MutableEntity {

	public PersonSearchScopeBuilder(Schema schema) {
		super(schema);
	}

	public PersonSearchScope create() {
		// The scope is built from this builder's schema and values.
		return new PersonSearchScope(this);
	}

	/**
	 * The overrides only narrow the return type, so calls chain on the builder.
	 */
	@Override
	public <V> PersonSearchScopeBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> PersonSearchScopeBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public PersonSearchScopeBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
