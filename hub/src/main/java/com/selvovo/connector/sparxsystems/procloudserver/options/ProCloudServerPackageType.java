/*
 * Describes the Package artifact type for the ProCloud Server connector. It reports itself as both
 * a parent and a container, offers an option with id and label Package tagged as a container type,
 * and uses Package as both its artifact type and its resource type.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ProCloudServerPackageType extends ProCloudServerArtifactType {

    @Override
    public ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.builder().id("Package").label("Package").tag(StandardOptionTags.CONTAINER_TYPE).create();
    }

    @Override
    public boolean isParent() {
        return true;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public String artifactType() {
        return resourceType();
    }

    @Override
    public String resourceType() {
        return "Package";
    }

}
