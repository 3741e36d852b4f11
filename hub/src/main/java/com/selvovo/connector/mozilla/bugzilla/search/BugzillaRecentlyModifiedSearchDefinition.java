/*
 * Declares the inputs of the recently-modified search: a product, and a period whose choice id is
 * read as a number of days.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

public class BugzillaRecentlyModifiedSearchDefinition extends DefineSearchDefinitionOperation {
    /**
     * The field's identity is "since", and BugzillaRecentlyModifiedSearchOperation parses its id
     * with Integer.parseInt.
     */
    public static final Field<ValueWithLabel> LAST_MODIFIED = Fields
            .newValueWithLabelField().identity("since")
            .label("Last Modified")
            .description("Only includes artifacts modified during the specified time period").create();
    public static final Field<ValueWithLabel> PRODUCT = BugzillaArtifactSchema.PRODUCT;

}
