/*
 * Passes string values through unchanged in both directions.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyStringFieldConverter implements RemedyFieldValueConverter<String> {

	@Override
	@Nullable
	public String toArtifactValue(@Nullable RemedyField remedyField) {
		// Unlike the other converters, an empty value stays an empty string rather than becoming
		// null.
		return remedyField == null ? null : remedyField.getValue();
	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable String value) {
		return value;
	}

}
