/*
 * Builds the field for references whose single target is "attachment" as a read-only attachments
 * collection. The field requires non-empty content and is flagged as synthetic; it is built the
 * same way for creation and update.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaAttachmentFieldConverter extends HpNgaAbstractReferenceFieldConverter {
	
	@Override
	boolean canConvert(HpNgaSchemaField schemaField) {
		return isReference(schemaField) 
				&& "attachment".equals(getSingleFieldTargetType(schemaField));
	}

	@Override
	@Nullable
	AttachmentCollectionFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation,
			List<String> entitiesWithNameField) {
		// The creation flag and the list of entities are ignored here.
		return managedFields
				.newAttachmentsField()
				.readOnly()
				.nonEmptyContent()
				.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true);
	}
}
