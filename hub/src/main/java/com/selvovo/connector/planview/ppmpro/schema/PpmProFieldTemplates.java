/*
 * Defines connector-specific templates that schema fields map onto: ID backs
 * PpmProFieldBuilders.id(), and TASK_ASSOCIATIONS backs the associated-tasks link field.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;

import java.util.List;

/**
 * Field Templates
 */
public class PpmProFieldTemplates {

    public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("id", "ID");

    public static final FieldTemplate<ContainerLink> PROJECT = FieldTemplate.newFieldTemplate("project", "Project");
    /**
     * Its key "associatedTasks" matches the identity given to the schema field that maps to it.
     */
    public static final FieldTemplate<List<ArtifactLink>> TASK_ASSOCIATIONS = FieldTemplate.newFieldTemplate(
            "associatedTasks", "Associated Tasks");
}
