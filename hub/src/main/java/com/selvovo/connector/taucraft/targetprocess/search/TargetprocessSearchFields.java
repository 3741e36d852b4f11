/*
 * Holds the shared search input fields as constants, built once when the class loads; the private
 * constructor prevents instances. The fields form a chain: project and type depend on process, and
 * release depends on project. Team, formatted ID and the dependency-free type stand alone.
 * Declaration order matters, because each dependency has to be created before the field that names
 * it.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldBuilders;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;

public class TargetprocessSearchFields {

    private TargetprocessSearchFields() {
    }

    /**
     * Required process, the root of the dependency chain.
     */
    public static final Field<ValueWithLabel> SEARCH_PROCESS = Fields.newValueWithLabelField()
            .mapsTo(TargetprocessFieldTemplates.PROCESS).required().create();

    /**
     * Required project mapped to the common artifact project field under the identity Project.
     */
    public static final Field<ValueWithLabel> SEARCH_PROJECT = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.PROJECT).dependsOn(SEARCH_PROCESS).identity("Project").required().create();

    public static final Field<ValueWithLabel> SEARCH_TYPE = TargetprocessFieldBuilders.newType()
            .dependsOn(SEARCH_PROCESS).create();

    /**
     * Same type field without the process dependency, used by the formatted ID search, which asks
     * for no process.
     */
    public static final Field<ValueWithLabel> SEARCH_TYPE_WITHOUT_DEPENDENCY = TargetprocessFieldBuilders.newType()
            .create();

    /**
     * Optional release with no mapping target; the team search reads only its ID.
     */
    public static final Field<ValueWithLabel> SEARCH_RELEASE = Fields.newValueWithLabelField().dependsOn(SEARCH_PROJECT)
            .label("Release").identity("Release").description("Tasks, TestPlans and Requests do not have Releases. The field is ignored when searching for those.").create();

    /**
     * Required team field identified only by identity and label, with no mapping target.
     */
    public static final Field<ValueWithLabel> SEARCH_TEAM = Fields.newValueWithLabelField().identity("Team").label("Team")
            .required().create();

    public static final Field<String> SEARCH_FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().create();

}
