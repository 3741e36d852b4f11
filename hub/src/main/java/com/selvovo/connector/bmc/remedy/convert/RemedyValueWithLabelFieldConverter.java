/*
 * Maps Remedy values to ValueWithLabel by their ID and writes back only that ID.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyValueWithLabelFieldConverter implements RemedyFieldValueConverter<ValueWithLabel> {

	@Override
	@Nullable
	public ValueWithLabel toArtifactValue(@Nullable RemedyField remedyField) {
		if (remedyField == null) {
			return null;
		}
		String remedyValue = remedyField.getValue();
		// An empty value reads as null. Otherwise the raw value becomes the ID of a ValueWithLabel
		// created from it alone.
		return Strings.isNullOrEmpty(remedyValue) ? null : ValueWithLabel.create(Preconditions
				.checkNotNull(remedyValue));
	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable ValueWithLabel value) {
		// Only the ID is written; the label is not sent.
		return value == null ? null : value.getId();
	}

}
