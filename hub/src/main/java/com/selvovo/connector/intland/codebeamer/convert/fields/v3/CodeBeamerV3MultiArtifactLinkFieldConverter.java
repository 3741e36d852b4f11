/*
 * Builds a multi-value artifact link field for a multi-valued "TrackerItemChoiceField" whose
 * reference type hasValidReferenceType accepts, then copies that reference type onto the new
 * builder through setReferenceType.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

public class CodeBeamerV3MultiArtifactLinkFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		// All three checks must hold, so a single-valued choice field returns false here.
		return field.getType().equals("TrackerItemChoiceField") && field.isMultiValued() && hasValidReferenceType(field);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		ArtifactLinkCollectionFieldBuilder builder = managedFields.newMultiValueArtifactLinkField();
		setReferenceType(field, builder);
		return builder;
	}

}
