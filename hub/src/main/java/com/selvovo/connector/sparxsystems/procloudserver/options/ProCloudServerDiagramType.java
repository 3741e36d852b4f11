/*
 * Its artifact type, resource type and label id are all the string Diagram, so any of the three
 * lookups finds it; it is neither a parent nor a container.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.selvovo.artifacts.types.ValueWithLabel;

public class ProCloudServerDiagramType extends ProCloudServerArtifactType {

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(resourceType());
	}

	@Override
	public boolean isParent() {
		return false;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public String artifactType() {
		return resourceType();
	}

	@Override
	public String resourceType() {
		return "Diagram";
	}

}
