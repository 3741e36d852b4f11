/*
 * One instance exists per name in the supported list. The name serves as artifact type and label
 * id, while the resource type is always Element; it is a parent but not a container.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.selvovo.artifacts.types.ValueWithLabel;

public class ProCloudServerElementType extends ProCloudServerArtifactType {

	private final String type;

	public ProCloudServerElementType(String type) {
		this.type = type;
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(type);
	}

	@Override
	public boolean isParent() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return false;
	}
	
	@Override
	public String artifactType() {
		return type;
	}

	@Override
	public String resourceType() {
		return "Element";
	}
}
