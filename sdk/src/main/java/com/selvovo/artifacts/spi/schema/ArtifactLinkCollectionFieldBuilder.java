package com.selvovo.artifacts.spi.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collection;
import java.util.List;

/**
 * Builds fields of links to other artifacts.
 */
public class ArtifactLinkCollectionFieldBuilder
		extends FieldBuilder<List<ArtifactLink>, ArtifactLinkCollectionFieldBuilder> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	ArtifactLinkCollectionFieldBuilder() {
		// The type is List and the component type is ArtifactLink; Fields.newBuilder picks this
		// builder by that component type when copying.
		super((Class) List.class, ArtifactLink.class, false);
	}

	/**
	 * Targets have one of the given values in the field of the given template, for example one of some types.
	 */
	public ArtifactLinkCollectionFieldBuilder requiresTargetAttributeValue(FieldTemplate<ValueWithLabel> fieldTemplate,
			String value, String... moreValues) {
		// At least one value is required; duplicates are dropped and a null value throws.
		return requiresTargetAttributeValue(fieldTemplate, ImmutableSet.<String> builder().add(value)
				.add(moreValues).build());
	}

	/**
	 * Targets have one of the given values in the field of the given template, for example one of some types.
	 */
	public ArtifactLinkCollectionFieldBuilder requiresTargetAttributeValue(FieldTemplate<ValueWithLabel> fieldTemplate,
			Collection<String> values) {
		// Calling again replaces the earlier values rather than adding to them.
		return constraint(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE, 
				new LinkRequiresAttributeValue<>(fieldTemplate, values));
	}
}
