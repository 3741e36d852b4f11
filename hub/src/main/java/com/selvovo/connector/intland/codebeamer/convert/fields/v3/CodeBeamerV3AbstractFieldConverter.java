package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base for per-type converters; CodeBeamerV3FieldConverter uses the first one whose canConvert
 * accepts a field.
 */
public abstract class CodeBeamerV3AbstractFieldConverter {

	protected abstract boolean canConvert(CodeBeamerV3TrackerField field);

	protected abstract @Nullable FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field,
																	   ManagedFields fields);

	protected boolean hasValidReferenceType(CodeBeamerV3TrackerField field) {
		// Null and empty reference types both count as missing; a null one also logs a warning.
		return !Strings.isNullOrEmpty(CodeBeamerV3FieldConverter.getReferenceType(field));
	}

	/**
	 * Some fields (most notably DateTime fields) may have API names different from the value specified in "name" in the
	 * field REST API.
	 */
	protected @Nullable String getHardcodedApiName(String fieldId) {
		// Default: no fixed name, so the field's own tracker item field name or none is used.
		return null;
	}

	/**
	 *
	 * @throws NullPointerException
	 * 		When field does not have reference type.
	 */
	protected void setReferenceType(CodeBeamerV3TrackerField field, FieldBuilder<?, ?> builder) {
		// Callers should check hasValidReferenceType first; a missing reference type throws here.
		String referenceType = Preconditions.checkNotNull(CodeBeamerV3FieldConverter.getReferenceType(field));
		builder.property(CodeBeamerV3FieldPropertyKeys.REFERENCE_TYPE, referenceType);
	}

}
