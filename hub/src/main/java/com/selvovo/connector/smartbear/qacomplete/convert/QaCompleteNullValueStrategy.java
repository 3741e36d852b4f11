/*
 * Chooses what to send for a field that has no value. Reading a missing value always gives null,
 * while writing gives standard fields a typed placeholder text.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.types.PersonHandle;

import java.lang.reflect.Type;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteNullValueStrategy implements NullValueStrategy {

	public @Nullable
	Object toEntityNullValue(Entity entity, Field<?> field) {
		return null;
	}

	public @Nullable
	Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		// Standard dates send the same zero-date string that DateConverter reads back as null.
		if (field.getType() == Date.class) {
			// Custom date fields skip the placeholder and fall through to null below.
			if (!field.getIdentity().startsWith("Custom")) {
				return "0001-01-01T00:00:00.0000000";
			}
		}
		// Person, Long and non-custom Double fields get "0". The person and label converters read
		// "0" back as null.
		if ((field.getType() == PersonHandle.class) || (field.getType() == Long.class)
				|| (!field.getIdentity().contains("Custom") && field.getType() == Double.class)) {
			return "0";
		} else if (field.getType() == Boolean.class) {
			// Booleans get the false text that suits the field: "No" for custom fields and "false"
			// otherwise.
			return QaCompleteValueConversionConfigurator.BooleanConverter.falseAsString(field);
		} else {
			return null;
		}
	}

}
