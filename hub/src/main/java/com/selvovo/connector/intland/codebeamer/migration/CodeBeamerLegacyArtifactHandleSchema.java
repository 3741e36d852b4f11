/*
 * Declares the legacy handle field that holds a tracker item's internal id, so migration code can
 * still read handles stored under the old schema. The field is a required, read-only string whose
 * values may not contain spaces or tabs.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * A name-space for definitions of legacy {@link ArtifactHandle} attributes.
 * 
 * Used during migration-operations.
 * 
 */
@SuppressWarnings("null")
public class CodeBeamerLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Passed to illegalCharacters below, so a space or a tab anywhere in an internal id value is
	 * rejected.
	 */
	private static final String WHITESPACE_CHARACTERS = " \t";

	private static final FieldTemplate<String> TEMPLATE_INTERNAL_ITEM_ID = FieldTemplate.newFieldTemplate(
			"internalId", "Internal ID");

	/**
	 * Reached through the "internalId" template under identity "$internalId";
	 * CodeBeamerMigrateArtifactHandleOperation reads this field and turns its item URI value into
	 * the new formatted id.
	 */
	public static final Field<String> INTERNAL_ITEM_ID = Fields.newStringField()
			.mapsTo(TEMPLATE_INTERNAL_ITEM_ID)
			.identity("$internalId")
			.illegalCharacters(WHITESPACE_CHARACTERS)
			.readOnly()
			.required()
			.create();


}
