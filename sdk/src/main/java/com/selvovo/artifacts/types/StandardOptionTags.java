package com.selvovo.artifacts.types;

/**
 * General purpose option tags.
 */
public enum StandardOptionTags implements StandardOptionTag {
	/** Marks an artifact type whose artifacts are containers of other artifacts. */
	CONTAINER_TYPE("container_type", "Container Type"),
	/** Marks an artifact type used internally by a connector and not offered for integrations. */
	INTERNAL_TYPE("internal_type", "Internal Type");

	private final String identity;
	private final String label;

	/**
	 * Each constant fixes its identity and label here. ValueWithLabel.hasTag compares by equality,
	 * which for enum constants means the same instance.
	 */
	StandardOptionTags(String identity, String label) {
		this.identity = identity;
		this.label = label;
	}

	@Override
	public String getIdentity() {
		return identity;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
