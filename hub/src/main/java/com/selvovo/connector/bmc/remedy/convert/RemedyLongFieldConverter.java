/*
 * Maps Remedy numeric strings to Long values and back with their decimal text.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyLongFieldConverter implements RemedyFieldValueConverter<Long> {

	@Override
	@Nullable
	public Long toArtifactValue(@Nullable RemedyField remedyField) {
		if (remedyField == null) {
			return null;
		}
		String remedyValue = remedyField.getValue();
		// An empty value reads as null. "42" reads as 42L, and a non-numeric value throws
		// NumberFormatException, which is not caught.
		return Strings.isNullOrEmpty(remedyValue) ? null : Long.parseLong(remedyValue);
	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable Long value) {
		return value == null ? null : value.toString();
	}

}
