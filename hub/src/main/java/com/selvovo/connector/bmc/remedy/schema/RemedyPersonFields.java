/*
 * Supplies string field builders for the person attributes, each mapped to a shared person field
 * template and marked read-only, so the person and person-handle schemas can build matching fields
 * from one definition.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

/**
 * Common person fields shared between person and person handle
 */
public final class RemedyPersonFields {
	/**
	 * Template with key internal-id and label Internal ID, which the internalId builder maps its
	 * field to.
	 */
	public static final FieldTemplate<String> INTERNAL_ID_TEMPLATE = FieldTemplate.newFieldTemplate("internal-id",
			"Internal ID");

	/**
	 * Each call starts its own chain from Fields.newStringField, so builders are not shared
	 * between callers; unlike every other method here, email does not mark its field required.
	 */
	static StringFieldBuilder email() {
		return Fields.newStringField() //
				.mapsTo(PersonFields.EMAIL) //
				.readOnly();
	}

	static StringFieldBuilder firstName() {
		return Fields.newStringField() //
				.mapsTo(PersonFields.FIRST_NAME) //
				.readOnly() //
				.required();
	}

	static StringFieldBuilder fullName() {
		return Fields.newStringField() //
				.mapsTo(PersonFields.DISPLAY_NAME) //
				.readOnly() //
				.required();
	}

	static StringFieldBuilder lastName() {
		return Fields.newStringField() //
				.mapsTo(PersonFields.LAST_NAME) //
				.readOnly() //
				.required();
	}

	static StringFieldBuilder loginId() {
		return Fields.newStringField() //
				.mapsTo(PersonFields.ID) //
				.readOnly() //
				.required();
	}

	static StringFieldBuilder username() {
		return Fields.newStringField() //
				.mapsTo(PersonFields.USERNAME) //
				.readOnly() //
				.required();
	}
	
	static StringFieldBuilder internalId() {
		return Fields.newStringField() //
				.mapsTo(INTERNAL_ID_TEMPLATE) //
				.readOnly() //
				.required();
	}

	private RemedyPersonFields() {
		// static
	}
}
