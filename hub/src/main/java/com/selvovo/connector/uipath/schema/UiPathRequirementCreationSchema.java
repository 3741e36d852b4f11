/*
 * Creation schema for requirements, tied through ConditionalOperation to UiPathIsRequirementType.
 * It adds an optional rich-text description and a required name to the fields inherited from
 * UiPathArtifactCreationSchema.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.uipath.UiPathIsRequirementType;

@ConditionalOperation(UiPathIsRequirementType.class)
@SuppressWarnings("nls")
public class UiPathRequirementCreationSchema extends UiPathArtifactCreationSchema {

    public static final Field<RichText> DESCRIPTION = UiPathFieldBuilders.description().create();
    public static final Field<String> NAME = UiPathFieldBuilders.name().required().create();
}
