/*
 * Converts single-valued item choice fields that carry a usable reference type into artifact link
 * fields and records that reference type on the builder.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

public class CodeBeamerV3ArtifactLinkFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		// Multi-valued choice fields, and those whose reference type is null or empty, are
		// rejected here and left for the other converters in the list.
		return field.getType().equals("TrackerItemChoiceField")
				&& !field.isMultiValued()
				&& hasValidReferenceType(field);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields fields) {
		ArtifactLinkFieldBuilder builder = fields.newArtifactLinkField();
		// canConvert has already made sure a reference type exists, so the checkNotNull inside
		// setReferenceType does not throw here.
		setReferenceType(field, builder);
		return builder;
	}

}
