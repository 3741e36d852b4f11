/*
 * Maps the string flags "1" and "0" to Boolean and back.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorBooleanValueConverter implements ToEntityValueConverter<String, Boolean>,
		ToModelValueConverter<Boolean, String> {

	@Override
	public @Nullable Boolean toEntityValue(Entity workingCopy, Field<Boolean> field, String value) {
		// Only the exact string "1" is true; "0", "true" or any other text becomes false.
		if (value.equals("1")) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	@Override
	public @Nullable String toModelValue(Entity workingCopy, Field<Boolean> field, Boolean value) {
		// Writes only ever produce "1" or "0", so a written value reads back unchanged.
		if (value) {
			return "1";
		} else {
			return "0";
		}
	}
}
