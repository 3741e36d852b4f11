/*
 * Converts fields whose target type is User into multi-value person handle fields, storing the
 * relationship name under RELATIONSHIP_NAME, as the attachment and multi-link converters do.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.util.List;

public class InnovatorMultiPersonFieldConverter implements InnovatorFieldConverter<List<PersonHandle>> {

	@Override
	public boolean canConvert(InnovatorField field) {
		// Only the target type is checked; the field name, data type and relationship are not.
		return "User".equals(field.getTargetType());
	}

	@Override
	public FieldBuilder<List<PersonHandle>, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		PersonHandleCollectionFieldBuilder fieldBuilder = managedFields.newMultiPersonHandleField();
		fieldBuilder.property(InnovatorFieldProperties.RELATIONSHIP_NAME, field.getRelationshipIdChecked());
		return fieldBuilder;
	}

}
