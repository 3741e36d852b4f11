/*
 * Declares the input fields for the formatted-ID search: a project, a type scoped to that project,
 * and a required formatted-ID string.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldBuilders;

public class RequisiteProSearchByFormattedIdDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> PROJECT = RequisiteProFieldBuilders.createProject().create();

    /**
     * Built from PROJECT, so the type choices depend on the selected project.
     */
    public static final Field<ValueWithLabel> TYPE = RequisiteProFieldBuilders.createType(PROJECT).create();

    /**
     * Mapped to the standard formatted-ID artifact field, and required, so the search cannot run
     * without it.
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField()
            .mapsTo(ArtifactFields.FORMATTED_ID).required().create();
}
