package com.selvovo.artifacts.rest.url;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The entity (artifact, attachment, ...) an operation works on, as seen by URL templates: {@code {#name}} variables
 * and {@link UrlVariableResolver}s read its attributes from here.
 */
public class EntityContext {

	private final Function<Object, Object> attributes;

	/**
	 * @param attributes
	 *            gives the value of an attribute, for a field object or for a field identity (a String such as
	 *            {@code "$type"}), or null when the entity has none
	 */
	public EntityContext(Function<Object, Object> attributes) {
		this.attributes = attributes;
	}

	/**
	 * The context of an entity: fields are looked up as {@link Field}, {@link FieldTemplate}, {@link StandardField}
	 * or by identity in the entity's schema.
	 */
	public static EntityContext of(Entity entity) {
		return new EntityContext(field -> {
			if (field instanceof Field) {
				return entity.getAttribute((Field<?>) field);
			} else if (field instanceof FieldTemplate) {
				return entity.getAttribute((FieldTemplate<?>) field);
			} else if (field instanceof StandardField) {
				return entity.getAttribute((StandardField<?>) field);
			}
			Field<?> schemaField = entity.getSchema().getFieldByIdentity(String.valueOf(field));
			return schemaField == null ? null : entity.getAttribute(schemaField);
		});
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public <T> T getAttribute(Object field) {
		return (T) attributes.apply(field);
	}

	public <T> T getAttributeChecked(Object field) {
		T value = getAttribute(field);
		return Preconditions.checkNotNull(value, "The entity has no value for %s", field);
	}
}
