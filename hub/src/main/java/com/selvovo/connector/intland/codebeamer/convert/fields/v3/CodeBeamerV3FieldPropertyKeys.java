/*
 * String-valued property keys that the v3 converters attach to built fields and that the
 * predicates later test.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Constants representing property keys for various artifacts and their fields
 */
public class CodeBeamerV3FieldPropertyKeys {
	/**
	 * Holds the leading type name of the value model, which convert sets.
	 */
	public static final FieldPropertyKey<String> VALUE_TYPE = FieldPropertyKey
			.stringProperty("field-value-type");
	/**
	 * setReferenceType fills this from the tracker field's reference type.
	 */
	public static final FieldPropertyKey<String> REFERENCE_TYPE = FieldPropertyKey
			.stringProperty("field-reference-type");
	public static final FieldPropertyKey<String> KEY_ASSOCIATION_TYPE_ID = FieldPropertyKey
			.stringProperty("associationTypeId");
	/**
	 * Present only on fields that have a table id; isTableField tests for it.
	 */
	public static final FieldPropertyKey<String> TABLE_ID = FieldPropertyKey
			.stringProperty("tableId");
}
