package com.selvovo.connector.asana.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

/**
 * {@link AsanaTaskMembership} is an Asana object contained with a {@link AsanaTask} object which lists the project and
 * section of a task.
 */
public class AsanaTaskMembership implements ValueWithLabels.ToValueWithLabel {
    private AsanaNamedResource project;
    private AsanaNamedResource section;

    public AsanaNamedResource getProject() {
        return project;
    }

    public AsanaNamedResource getSection() {
        return section;
    }

    @NonNull
    @Override
    public ValueWithLabel toValueWithLabel() {
        // Delegates so a membership and a project/section pair give the same id, label and
        // properties.
        return new AsanaProjectsAndSections(getProject(), getSection()).toValueWithLabel();
    }
}
