package com.selvovo.artifacts.rest.url;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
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
	 * or by identity in the entity's schema, else by the identity of the field template a field maps to, else by
	 * identity in any case; {@code person-id} is the person's id.
	 */
	public static EntityContext of(Entity entity) {
		return new EntityContext(field -> {
			if (field instanceof Field) {
				return entity.getAttribute((Field<?>) field);
			} else if (field instanceof FieldTemplate) {
				return valueOf(entity, (FieldTemplate<?>) field);
			} else if (field instanceof StandardField) {
				return entity.getAttribute((StandardField<?>) field);
			}
			Field<?> schemaField = entity.getSchema().getFieldByIdentity(String.valueOf(field));
			if (schemaField == null) {
				// a field of another identity that maps to the template of this identity (as the handle's field does)
				schemaField = entity.getSchema().getFields().stream().filter(f -> f.getFieldTemplate() != null
						&& f.getFieldTemplate().getIdentity().equals(String.valueOf(field))).findFirst().orElse(null);
			}
			if (schemaField == null) {
				// an identity written in other case, as connectors write {#$formattedid} for the field $formattedId
				schemaField = entity.getSchema().getFields().stream()
						.filter(f -> f.getIdentity().equalsIgnoreCase(String.valueOf(field))).findFirst().orElse(null);
			}
			if (schemaField == null && "person-id".equals(field)) {
				// {#person-id}: the id of the person (handle) the call is about
				schemaField = entity.getSchema().getField(PersonFields.ID);
			}
			return schemaField == null ? null : entity.getAttribute(schemaField);
		});
	}

	/**
	 * The context of an operation on an attachment of the entity (an artifact's handle): {@code attachment-id} and
	 * {@code attachment-filename} are the attachment's id and file name, anything else is looked up in the entity and,
	 * where the entity has no value, in the attachment (such as the workspace the attachment is in).
	 */
	public static EntityContext of(Entity entity, Entity attachment) {
		EntityContext context = of(entity);
		EntityContext attachmentContext = of(attachment);
		return new EntityContext(field -> "attachment-id".equals(field) ? valueOf(attachment, AttachmentFields.ID)
				: "attachment-filename".equals(field) ? valueOf(attachment, AttachmentFields.FILENAME)
						: context.getAttribute(field) != null ? context.getAttribute(field)
								: attachmentContext.getAttribute(field));
	}

	private static @Nullable Object valueOf(Entity entity, FieldTemplate<?> template) {
		return entity.getSchema().hasField(template) ? entity.getAttribute(template) : null;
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
