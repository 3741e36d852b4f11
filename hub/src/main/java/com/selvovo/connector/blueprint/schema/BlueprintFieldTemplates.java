/*
 * Holds the Blueprint-specific field templates that the schemas refer to. The two-argument
 * templates take a "$"-prefixed identity and a label. The three-argument ones also tie to a
 * StandardFields entry, namely the person ID and the parent artifact.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;

import java.util.List;

public class BlueprintFieldTemplates {

    public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("$id", "Numeric ID");
    public static final FieldTemplate<Long> VERSION = FieldTemplate.newFieldTemplate("$version", "Version");
    public static final FieldTemplate<Long> PERSON_ID = FieldTemplate.newFieldTemplate(StandardFields.PERSON_ID,
            "person-id", "ID");
    /**
     * Both manual trace templates hold lists of artifact links.
     * BlueprintArtifactProfileConfigurator groups these two templates together.
     */
    public static final FieldTemplate<List<ArtifactLink>> MANUAL_TRACES_FROM = FieldTemplate.newFieldTemplate("$manual_traces_from",
            "Manual Traces (From)");
    public static final FieldTemplate<List<ArtifactLink>> MANUAL_TRACES_TO = FieldTemplate.newFieldTemplate("$manual_traces_to",
            "Manual Traces (To)");
    public static final FieldTemplate<ContainerLink> PARENT_CONTAINER = FieldTemplate.newFieldTemplate(StandardFields.PARENT_ARTIFACT,
            "parent-artifact", "Parent Artifact");

    /**
     * The private constructor prevents instances, so callers use only the static templates.
     */
    private BlueprintFieldTemplates() {
        // Utility class constructor
    }
}
