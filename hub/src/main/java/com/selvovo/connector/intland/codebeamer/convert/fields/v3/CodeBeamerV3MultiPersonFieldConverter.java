/*
 * Builds a multi-value person field for multi-valued "UserChoiceField" and "MemberField" tracker
 * fields. createFieldBuilder maps the "assignedTo" field to the standard assignees field and
 * stores, as a property, whether the field may hold groups or roles. That flag comes from
 * supportsGroupOrRole, which accepts every user choice field, but a member field only when its
 * member types allow groups or roles.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldPropertyKeys;

import java.util.List;
import java.util.stream.Collectors;

public class CodeBeamerV3MultiPersonFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return (field.getType().equals("UserChoiceField") || field.getType().equals("MemberField"))
				&& field.isMultiValued();
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		PersonHandleCollectionFieldBuilder builder = managedFields.newMultiPersonHandleField();
		setStandardFieldSemantics(field, builder);

		builder.property(CodeBeamerFieldPropertyKeys.SUPPORTS_GROUP_OR_ROLE, supportsGroupOrRole(field));
		return builder;
	}

	private void setStandardFieldSemantics(CodeBeamerV3TrackerField field, PersonHandleCollectionFieldBuilder builder) {
		if ("assignedTo".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.ASSIGNEES);
		}
	}

	private boolean supportsGroupOrRole(CodeBeamerV3TrackerField field) {
		// User choice fields always report true; member fields go to the member type check.
		return "UserChoiceField".equals(field.getType()) || isMemberTypeSupportingGroupOrRole(field);
	}

	private boolean isMemberTypeSupportingGroupOrRole(CodeBeamerV3TrackerField field) {
		List<String> memberTypesLowercase = field.getMemberTypes().stream().map(String::toLowerCase)
				.collect(Collectors.toList());
		// Member types are compared in lowercase, so "Group" and "ROLE" match. An empty member
		// type list also counts as supporting groups or roles.
		return "MemberField".equals(field.getType()) && (memberTypesLowercase.contains("group")
				|| memberTypesLowercase.contains("role") || memberTypesLowercase.isEmpty());
	}

}
