/*
 * Reads an entity attribute only when the entity's schema declares the field, and wraps the result
 * in an Optional. The three overloads apply the same rule to Field, FieldTemplate and
 * StandardField keys.
 */
package com.selvovo.hub;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

import java.util.Optional;

public class EntityFields {

	public static <V> Optional<V> getOptionalAttribute(Entity entity, final Field<V> field) {
		// The result is empty if the schema lacks the field, and also if getAttribute returns
		// null, because Optional.map turns null into empty.
		return Optional.of(entity).filter(e->e.getSchema().hasField(field)).map(e->e.getAttribute(field));
	}
	public static <V> Optional<V> getOptionalAttribute(Entity entity, final FieldTemplate<V> field) {
		return Optional.of(entity).filter(e->e.getSchema().hasField(field)).map(e->e.getAttribute(field));
	}
	public static Optional<Object> getOptionalAttribute(Entity entity, final StandardField field) {
		return Optional.of(entity).filter(e->e.getSchema().hasField(field)).map(e->e.getAttribute(field));
	}
	
}
