package com.selvovo.artifacts.spi.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collection;

/**
 * Builds fields of a link to the container of an artifact.
 */
public class ContainerLinkFieldBuilder extends FieldBuilder<ContainerLink, ContainerLinkFieldBuilder> {

	/**
	 * Package-private so ContainerLinkCollectionFieldBuilder stores the setting under this same
	 * constraint.
	 */
	static final FieldConstraint<Boolean> FLAT_HIERARCHY = FieldConstraint.create("containerLink.flatHierarchy");

	ContainerLinkFieldBuilder() {
		// A single-value field, so there is no component type.
		super(ContainerLink.class, null, false);
	}

	/**
	 * Targets have one of the given values in the field of the given template, for example one of some types.
	 */
	public ContainerLinkFieldBuilder requiresTargetAttributeValue(FieldTemplate<ValueWithLabel> fieldTemplate,
			String value, String... moreValues) {
		// At least one value is required; duplicates are dropped and a null value throws.
		return requiresTargetAttributeValue(fieldTemplate, ImmutableSet.<String> builder().add(value)
				.add(moreValues).build());
	}

	/**
	 * Targets have one of the given values in the field of the given template, for example one of some types.
	 */
	public ContainerLinkFieldBuilder requiresTargetAttributeValue(FieldTemplate<ValueWithLabel> fieldTemplate,
			Collection<String> values) {
		// Calling again replaces the earlier values rather than adding to them.
		return constraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE, 
				new LinkRequiresAttributeValue<>(fieldTemplate, values));
	}

	/**
	 * Containers are not nested: each container is at the top.
	 */
	public ContainerLinkFieldBuilder flatHierarchy() {
		return constraint(FLAT_HIERARCHY, Boolean.TRUE);
	}
}
