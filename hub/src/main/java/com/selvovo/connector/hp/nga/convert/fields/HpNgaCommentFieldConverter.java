/*
 * Builds the field for references whose single target is "comment" as a synthetic comments field.
 * The field is only offered outside creation.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaCommentFieldConverter extends HpNgaAbstractReferenceFieldConverter {
	
	@Override
	boolean canConvert(HpNgaSchemaField schemaField) {
		return isReference(schemaField)
				&& "comment".equals(getSingleFieldTargetType(schemaField));
	}
	
	@Override
	@Nullable
	DefaultFieldBuilder<List<Comment>> createFieldBuilder(ManagedFields managedFields,
			HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
		// During creation, null is returned, so comments cannot be set when an entity is created.
		return isCreation ? null
				: managedFields.newCommentsField().property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true);
	}
}
