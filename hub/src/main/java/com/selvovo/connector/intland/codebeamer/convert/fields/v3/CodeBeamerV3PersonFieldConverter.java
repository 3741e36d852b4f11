/*
 * Builds a single-value person field for non-multi-valued "UserChoiceField" and "MemberField"
 * tracker fields, mapping known fields to standard artifact fields. Fields with ids "6" and "75"
 * become read-only creator and modified-by fields, and getHardcodedApiName gives them the fixed
 * names "createdBy" and "modifiedBy".
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3PersonFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return (field.getType().equals("UserChoiceField") || field.getType().equals("MemberField"))
				&& !field.isMultiValued();
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		DefaultFieldBuilder<PersonHandle> builder = managedFields.newPersonHandleField();
		setStandardFieldSemantics(field, builder);

		return builder;
	}

	private void setStandardFieldSemantics(CodeBeamerV3TrackerField field, DefaultFieldBuilder<PersonHandle> builder) {
		// Each check is tested on its own rather than as an else-if chain.
		if ("assignedTo".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.ASSIGNEE);
		}
		if ("6".equals(field.getId())) {
			builder.mapsTo(ArtifactFields.CREATOR).readOnly();
		}
		if ("75".equals(field.getId())) {
			builder.mapsTo(ArtifactFields.MODIFIED_BY).readOnly();
		}
	}

	@Override
	@Nullable
	protected String getHardcodedApiName(String fieldIdentity) {
		if ("6".equals(fieldIdentity)) {
			return "createdBy";
		} else if ("75".equals(fieldIdentity)) {
			return "modifiedBy";
		}
		return null;
	}

}
