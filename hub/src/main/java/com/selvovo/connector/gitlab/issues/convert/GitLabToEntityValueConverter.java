/*
 * Fills an entity's empty attributes from a GitLab model object. convertOntoEntity visits each
 * schema field whose attribute is empty and picks the model value for it. ToEntityValueConversion
 * then applies that value to the field, and already filled attributes are left untouched. The same
 * entity is returned, cast to the requested type.
 */
package com.selvovo.connector.gitlab.issues.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.gitlab.issues.model.GitLabConvertableModel;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabToEntityValueConverter {
	public static final FieldPropertyKey<String> CONVERT_VALUE_FROM = FieldPropertyKey
			.stringProperty("field-value-source");
	public static final FieldPropertyKey<Boolean> COMPOSITE_CONVERSION = FieldPropertyKey
			.booleanProperty("composite-value-source");

	private final ToEntityValueConversion conversion;
	private final GitLabConvertableModel modelObject;
	private final Entity entity;

	public GitLabToEntityValueConverter(ToEntityValueConversion forEntityConversion, GitLabConvertableModel model,
			Entity entity) {
		this.conversion = forEntityConversion;
		this.modelObject = model;
		this.entity = entity;
	}

	public <T extends Entity> T convertOntoEntity(Class<T> entityType) {
		entity.getSchema().getFields().stream()
				.filter(entity::isAttributeEmpty)
				.forEach(this::convertValue);
		return entityType.cast(entity);
	}

	/*
	 * apply to entity
	 */

	private void convertValue(Field<?> field) {
		Object modelValue = getValueOf(field);
		conversion.convert(modelValue).applyTo(field);
	}

	@Nullable
	private Object getValueOf(Field<?> field) {
		// A composite field receives the whole model so its converter can combine several values.
		// Otherwise the value is looked up by the field-value-source property when it is set, else
		// by the field's identity.
		if (field.hasProperty(COMPOSITE_CONVERSION)) {
			return modelObject;
		}

		if (field.hasProperty(CONVERT_VALUE_FROM)) {
			return modelObject.getValueById(field.getProperty(CONVERT_VALUE_FROM));
		}
		return modelObject.getValueById(field.getIdentity());
	}

}
