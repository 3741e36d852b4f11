/*
 * Declares the fields a caller fills in for a product search: the artifact type and the product.
 * Both reuse fields already defined in the Bugzilla schema.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchemaScope;

public class BugzillaProductSearchDefinition extends DefineSearchDefinitionOperation {
    public static final Field<ValueWithLabel> TYPE = BugzillaArtifactSchemaScope.TYPE;
    public static final Field<ValueWithLabel> PRODUCT = BugzillaArtifactSchema.PRODUCT;
}
