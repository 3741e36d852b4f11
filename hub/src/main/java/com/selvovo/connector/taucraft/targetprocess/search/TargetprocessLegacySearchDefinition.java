/*
 * Declares search input fields as public constants, chained through dependsOn so that project
 * follows type and release follows project, while team and formatted ID stand alone. The fields
 * are built in declaration order, so any field that a dependsOn call names must be declared above
 * the field that names it.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldBuilders;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;

public class TargetprocessLegacySearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * Local template for the team field, the only mapping target in this class that is not taken
     * from a shared class.
     */
    private static final FieldTemplate<ValueWithLabel> TEAM_TEMPLATE = FieldTemplate.newFieldTemplate("Team", "Team");
    public static final Field<ValueWithLabel> SEARCH_TYPE = TargetprocessFieldBuilders.newType()
            .create();

    /**
     * Required project that names SEARCH_TYPE, not a process field, as its dependency.
     */
    public static final Field<ValueWithLabel> SEARCH_PROJECT = Fields.newValueWithLabelField().mapsTo(
            TargetprocessFieldTemplates.LEGACY_PROJECT_TEMPLATE).required().dependsOn(SEARCH_TYPE).create();

    /**
     * Optional because required() is not called, and it depends on the chosen project.
     */
    public static final Field<ValueWithLabel> SEARCH_RELEASE = Fields.newValueWithLabelField()
            .mapsTo(TargetprocessFieldTemplates.RELEASE)
            .dependsOn(SEARCH_PROJECT)
            .label("Release")
            .identity("Release")
            .description("Tasks, TestPlans and Requests do not have Releases. The field is ignored when searching for those.")
            .create();

    public static final Field<ValueWithLabel> SEARCH_TEAM = Fields.newValueWithLabelField().mapsTo(TEAM_TEMPLATE).required()
            .create();

    /**
     * Required free-text input mapped to the artifact's formatted ID.
     */
    public static final Field<String> SEARCH_FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().create();
}
