/*
 * Turns any schema field of type "boolean" into a plain boolean field, with no extra settings and
 * no special case for creation.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaBooleanFieldConverter extends HpNgaFieldConverter {	

	@Override
	boolean canConvert(HpNgaSchemaField schemaField) {
		return "boolean".equals(schemaField.getFieldType());
	}
	
	@Override
	@Nullable
	DefaultFieldBuilder<Boolean> createFieldBuilder(ManagedFields managedFields,
			HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
		// The creation flag and the list of entities are not used.
		return managedFields
				.newBooleanField();
	}
}
