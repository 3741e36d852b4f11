/*
 * Turns profile attributes whose "type" entry equals "boolean" into plain boolean fields. The
 * attribute name and permissions do not affect the result.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.Map;
import java.util.Objects;

class CodeBeamerBooleanFieldCreator extends CodeBeamerFieldCreator<Boolean> {
	@Override
	protected boolean canCreateFieldBuilder(String attributeName, Map<?, ?> profile) {
		// A missing or null type entry yields false.
		return Objects.equals(profile.get("type"),"boolean");
	}

	@Override
	protected FieldBuilder<Boolean, ?> createFieldBuilder(String attributeName, Map<?, ?> profile,
						  Map<String, Object> permissions) {
		return Fields.newBooleanField();
	}
}
