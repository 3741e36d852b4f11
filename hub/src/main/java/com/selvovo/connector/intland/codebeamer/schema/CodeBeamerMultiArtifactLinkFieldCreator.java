/*
 * Builds multi-valued artifact-link fields for metadata that
 * CodeBeamerChoiceFieldMetadataCapabilitiesProvider classifies as multi artifact links. The
 * "children" key also gets hints for child-artifact semantics, the CHILDREN template and
 * read-only. Its builder requires every linked artifact's TYPE to equal the child type given at
 * construction. Other keys get no target restriction.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.Map;

class CodeBeamerMultiArtifactLinkFieldCreator extends CodeBeamerFieldCreator<List<ArtifactLink>> {

	private static final String CHILDREN = "children";
	/**
	 * Supplies the id that linked children must have as their TYPE.
	 */
	private final ValueWithLabel childType;

	/**
	 * Because "children" has a template hint, canCreateField accepts that key even when its
	 * metadata is not a multi artifact link.
	 */
	CodeBeamerMultiArtifactLinkFieldCreator( ValueWithLabel type) {
		super( CodeBeamerSchemaHints.<List<ArtifactLink>> newHints()
				.forProperty(CHILDREN)
				.semantics(StandardFieldSemantics.CHILD_ARTIFACTS)
				.fieldTemplate(CodeBeamerFieldTemplates.CHILDREN)
				.readOnly().build());
		this.childType = type;
	}

	@Override
	protected boolean canCreateFieldBuilder( String key, Map<?, ?> metadata) {
		return CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isMultiArtifactLink( metadata);
	}

	@Override
	protected ArtifactLinkCollectionFieldBuilder createFieldBuilder( String key, Map<?, ?> metadata,
			Map<String, Object> permissions) {
		ArtifactLinkCollectionFieldBuilder builder = Fields.newMultiValueArtifactLinkField();
		applyTargetAttributeValue(builder, key);
		return builder;
	}

	private void applyTargetAttributeValue( ArtifactLinkCollectionFieldBuilder builder, String key) {
		// Exact, case-sensitive match; only the "children" field restricts the type of its
		// targets.
		if (key.equals(CHILDREN)) {
			builder.requiresTargetAttributeValue( ArtifactFields.TYPE, childType.getId());
		}
	}

}
