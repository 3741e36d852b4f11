package com.selvovo.connector.asana.model;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

/**
 * {@link AsanaProjectsAndSections} combines together a project and section into a single {@link ValueWithLabel}. This
 * is needed because Asana keeps information about a tasks's project and section within membership, but we need to
 * display that information all on one row.
 */

public class AsanaProjectsAndSections implements ValueWithLabels.ToValueWithLabel {
    public static final String PROPERTY_PROJECT_GID = "projectGid";
    public static final String PROPERTY_SECTION_GID = "sectionGid";

    private final AsanaNamedResource project;
    private final AsanaNamedResource section;

    /**
     * Both project and section must be non-null before toValueWithLabel is called.
     */
    public AsanaProjectsAndSections(AsanaNamedResource project, AsanaNamedResource section) {
        this.project = project;
        this.section = section;
    }

    public AsanaProjectsAndSections(AsanaTaskMembership membership) {
        this(membership.getProject(), membership.getSection());
    }

    @NonNull
    @Override
    public ValueWithLabel toValueWithLabel() {
        String id = String.format("%s,%s", project.getGid(), section.getGid());
        String label = String.format("%s/%s", project.getName(), section.getName());

        Map<String, String> properties = ImmutableMap.of(PROPERTY_PROJECT_GID, project.getGid(),
                PROPERTY_SECTION_GID, section.getGid());

        return ValueWithLabel.create(id, label, properties);
    }

}
