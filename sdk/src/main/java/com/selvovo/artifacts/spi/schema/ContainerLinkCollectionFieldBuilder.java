package com.selvovo.artifacts.spi.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collection;
import java.util.List;

/**
 * Builds fields of links to containers of an artifact.
 */
public class ContainerLinkCollectionFieldBuilder
		extends FieldBuilder<List<ContainerLink>, ContainerLinkCollectionFieldBuilder> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	ContainerLinkCollectionFieldBuilder() {
		// Fields.newBuilder picks this builder by the ContainerLink component type when copying.
		super((Class) List.class, ContainerLink.class, false);
	}

	/**
	 * Targets have one of the given values in the field of the given template, for example one of some types.
	 */
	public ContainerLinkCollectionFieldBuilder requiresTargetAttributeValue(FieldTemplate<ValueWithLabel> fieldTemplate,
			String value, String... moreValues) {
		// At least one value is required; duplicates are dropped and a null value throws.
		return requiresTargetAttributeValue(fieldTemplate, ImmutableSet.<String> builder().add(value)
				.add(moreValues).build());
	}

	/**
	 * Targets have one of the given values in the field of the given template, for example one of some types.
	 */
	public ContainerLinkCollectionFieldBuilder requiresTargetAttributeValue(FieldTemplate<ValueWithLabel> fieldTemplate,
			Collection<String> values) {
		// Calling again replaces the earlier values rather than adding to them.
		return constraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE, 
				new LinkRequiresAttributeValue<>(fieldTemplate, values));
	}

	/**
	 * Containers are not nested: each container is at the top.
	 */
	public ContainerLinkCollectionFieldBuilder flatHierarchy() {
		// Shares the constraint declared in ContainerLinkFieldBuilder, so single and multi
		// container fields use the same key.
		return constraint(ContainerLinkFieldBuilder.FLAT_HIERARCHY, Boolean.TRUE);
	}
}
