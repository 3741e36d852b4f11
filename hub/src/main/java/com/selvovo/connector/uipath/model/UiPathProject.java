/*
 * Immutable project with an id, a name and a prefix, all set only by the constructor. It converts
 * to a ValueWithLabel whose id is the project id and whose label is the name, and which carries
 * the prefix as the "project.prefix" property.
 */
package com.selvovo.connector.uipath.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class UiPathProject implements ValueWithLabels.ToValueWithLabel {
    private final String id;
    private final String name;
    private final String projectPrefix;

    public UiPathProject(String id, String name, String projectPrefix) {
        this.id = id;
        this.name = name;
        this.projectPrefix = projectPrefix;
    }

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.builder()
                .id(id)
                .label(name)
                .property("project.prefix", projectPrefix)
                .create();
    }
}
