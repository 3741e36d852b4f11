/*
 * Shared checks for text fields: "string" and "memo" count as text, and an "HTML" sanitization in
 * any letter case marks rich text.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

abstract class HpNgaAbstractStringFieldConverter extends HpNgaFieldConverter {

	boolean isStringOrMemo(HpNgaSchemaField schemaField) {
		String fieldType = schemaField.getFieldType();
		return "string".equals(fieldType)
				|| "memo".equals(fieldType);
	}

	boolean isRichText(HpNgaSchemaField schemaField) {
		return "HTML".equalsIgnoreCase(schemaField.getSanitization());
	}
}
