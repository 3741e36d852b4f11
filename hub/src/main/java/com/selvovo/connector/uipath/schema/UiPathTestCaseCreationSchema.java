/*
 * Creation schema for test cases, tied through ConditionalOperation to UiPathIsTestCaseType. Name
 * is the only field it marks required; description, input parameters and version are optional
 * additions to what UiPathArtifactCreationSchema supplies.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;

@ConditionalOperation(UiPathIsTestCaseType.class)
@SuppressWarnings("nls")
public class UiPathTestCaseCreationSchema extends UiPathArtifactCreationSchema {

    public static final Field<RichText> DESCRIPTION = UiPathFieldBuilders.description().create();
    public static final Field<String> INPUT_PARAMS = UiPathFieldBuilders.inputParams().create();
    public static final Field<String> NAME = UiPathFieldBuilders.name().required().create();
    /**
     * This is optional on creation, whereas UiPathTestCaseSchema.VERSION uses requiredIfNonEmpty()
     * instead.
     */
    public static final Field<String> VERSION = UiPathFieldBuilders.version().create();
}
