/*
 * Converts an entity field into a TaskCustomFields record, with subclasses choosing how the
 * converted value is stored. toModelValue creates the record from the entity's project UUID and
 * the field's identity converted to a UUID. It then resolves the FieldType from the field's
 * custom-field-value-type property and converts the field's value to the subclass class C.
 * Finally, it passes everything to setCustomFieldValue.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

abstract class ProjectServerCustomFieldsConverter<T, C> {
	@Inject
	private Conversions conversions;

	/**
	 * Target class for converting the field value; each subclass passes its own class, such as
	 * Boolean.class or Date.class.
	 */
	private final Class<C> type;

	protected ProjectServerCustomFieldsConverter(Class<C> type) {
		this.type = type;
	}

	public @Nullable
	TaskCustomFields toModelValue(Entity entity, Field<T> field, T value) {
		ToModelValueConversion conversion = conversions.forEntity(entity);
		TaskCustomFields customFields = createCustomFields(field, conversion);
		FieldType fieldType = getFieldType(field);
		// The value is read through the entity's conversion of the field, not taken from the value
		// parameter.
		C convertedValue = conversion.convertValueOf(field).to(type);
		setCustomFieldValue(customFields, fieldType, convertedValue);

		return customFields;
	}

	protected TaskCustomFields createCustomFields(Field<?> field, ToModelValueConversion conversion) {
		UUID projectUid = conversion.convertValueOf(ArtifactFields.PROJECT).to(UUID.class);
		// The field's identity is converted as if it were an ID value, which yields the custom
		// field's UUID.
		UUID mdPropUid = conversion.convert(ProjectServerFieldTemplates.ID, field.getIdentity()).to(UUID.class);
		return new TaskCustomFields(projectUid, mdPropUid);
	}

	protected FieldType getFieldType(Field<?> field) {
		// Enum valueOf throws IllegalArgumentException when the property text matches no FieldType
		// constant name.
		return FieldType.valueOf(field.getPropertyChecked(ProjectServerCustomFields.CUSTOM_FIELD_VALUE_TYPE));
	}

	/**
	 * Called with a possibly null value; each subclass decides how null is stored.
	 */
	abstract void setCustomFieldValue(TaskCustomFields customFields, FieldType fieldType, @Nullable C convertedValue);
}
