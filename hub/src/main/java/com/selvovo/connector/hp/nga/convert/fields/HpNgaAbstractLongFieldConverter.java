/*
 * Shared checks for numeric fields: a type of "integer" or "long" counts as numeric, and a field
 * named "version_stamp" is the revision.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

abstract class HpNgaAbstractLongFieldConverter extends HpNgaFieldConverter {

	boolean isIntegerOrLong(HpNgaSchemaField schemaField) {
		String fieldType = schemaField.getFieldType();
		return "integer".equals(fieldType) || "long".equals(fieldType);
	}

	boolean isRevision(HpNgaSchemaField schemaField) {
		return "version_stamp".equals(schemaField.getName());

	}
}
