package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

/**
 * Handles multi-valued "OptionChoiceField" fields with a valid reference type. The single-valued
 * case is in CodeBeamerV3ValueWithLabelFieldConverter.
 */
public class CodeBeamerV3MultiValueWithLabelFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("OptionChoiceField") && field.isMultiValued() && hasValidReferenceType(field);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		ValueWithLabelCollectionFieldBuilder builder = managedFields.newMultiValueWithLabelField();

		if (!hasOptions(field)) { // If we have no options, it makes no sense to allow users to edit the field.
			builder.readOnly();
		}

		setReferenceType(field, builder);

		// Values of this field depend on the "Issue type"
		managedFields.addDependency(builder, ArtifactFields.TYPE);

		return builder;
	}

	/**
	 * An empty option list makes the field read-only.
	 */
	private boolean hasOptions(CodeBeamerV3TrackerField field) {
		return !field.getOptions().isEmpty();
	}

}
