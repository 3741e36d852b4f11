/*
 * Extends the search-definition operation with one required value-with-label field and overrides
 * nothing else.
 */
package com.selvovo.connector.mozilla.bugzilla.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class BugzillaLegacyProductSearchDefinitionOperation extends DefineSearchDefinitionOperation {
    /**
     * Static and final, so every user shares one field instance; its identity "product" maps onto
     * the artifact project field.
     */
    public static final Field<ValueWithLabel> PRODUCT = Fields
            .newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("product").label("Product")
            .required().create();
}
