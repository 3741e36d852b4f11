package com.selvovo.artifacts.types;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link Person} with the fields of a schema.
 */
public class PersonBuilder extends MutableEntity {

	protected PersonBuilder(Schema schema) {
		super(schema);
	}

	/** A new builder with the same schema and no values. */
	public PersonBuilder newEmptyBuilder() {
		// Returns a plain PersonBuilder; subclasses override it to keep their own type.
		return new PersonBuilder(getSchema());
	}

	/** Sets the id of the person. */
	public PersonBuilder id(String id) {
		// The value goes through the PersonFields template, resolved against this builder's
		// schema.
		return setAttribute(PersonFields.ID, id);
	}

	/** Sets the name of the person to show. */
	public PersonBuilder displayName(String displayName) {
		return setAttribute(PersonFields.DISPLAY_NAME, displayName);
	}

	public Person create() {
		return new Person(this);
	}

	@Override
	public <V> PersonBuilder setAttribute(Field<V> field, @Nullable V value) {
		// Returns this builder type so calls can be chained.
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> PersonBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public PersonBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
