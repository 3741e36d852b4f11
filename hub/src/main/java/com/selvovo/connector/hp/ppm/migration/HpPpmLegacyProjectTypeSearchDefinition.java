/*
 * Defines the legacy search definition: a user-facing project field and the connector search type
 * field, in that order, as a fixed immutable list.
 */
package com.selvovo.connector.hp.ppm.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.List;

public class HpPpmLegacyProjectTypeSearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * Required and mapped to the common project attribute, and shown with a label and description
     * that tell users where to find the value.
     */
    public static final Field<ValueWithLabel> SEARCH_PROJECT_NO_TYPE_DEPENDENCY = Fields.newValueWithLabelField()
        .mapsTo(ArtifactFields.PROJECT).label("Project ID")
        .description("Corresponds to Project ID found in the URL of the HPE PPM browser when viewing the project").required()
        .create();

    @Override
    @Blocking
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.<Field<?>> of(SEARCH_PROJECT_NO_TYPE_DEPENDENCY, HpPpmFields.SEARCH_TYPE);
    }

}
