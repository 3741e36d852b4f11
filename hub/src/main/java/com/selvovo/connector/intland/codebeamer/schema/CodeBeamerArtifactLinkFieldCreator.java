/*
 * Creates artifact-link fields for profile attributes that
 * CodeBeamerChoiceFieldMetadataCapabilitiesProvider reports as artifact links. The schema hints
 * tie the "parent" attribute to the parent-artifact template. For that attribute, the builder also
 * requires that the link target's TYPE equal the id of the type passed to the constructor.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;

class CodeBeamerArtifactLinkFieldCreator extends CodeBeamerFieldCreator<ArtifactLink> {

	private static final String PARENT = "parent";

	/**
	 * Type whose id the target of a parent link must carry.
	 */
	private final ValueWithLabel parentType;

	CodeBeamerArtifactLinkFieldCreator(ValueWithLabel type) {
		super(CodeBeamerSchemaHints.<ArtifactLink> newHints().fieldTemplate(PARENT, ArtifactFields.PARENT_ARTIFACT).build());
		this.parentType = type;
	}

	@Override
	protected boolean canCreateFieldBuilder(String attributeName, Map<?, ?> profile) {
		return CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isArtifactLink(profile);
	}

	@Override
	protected ArtifactLinkFieldBuilder createFieldBuilder(String attributeName, Map<?, ?> profile,
			Map<String, Object> permissions) {
		ArtifactLinkFieldBuilder builder = Fields.newArtifactLinkField();
		applyTargetAttributeValue(builder, attributeName);
		return builder;
	}

	private void applyTargetAttributeValue(ArtifactLinkFieldBuilder builder, String attributeName) {
		if (attributeName.equals(PARENT)) {
			// Any attribute not named "parent" gets no target type restriction.
			builder.requiresTargetAttributeValue(ArtifactFields.TYPE, parentType.getId());
		}
	}

}
