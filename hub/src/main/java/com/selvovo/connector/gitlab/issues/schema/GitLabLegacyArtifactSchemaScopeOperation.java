/*
 * Declares a legacy artifact schema scope holding a single required $type field mapped to
 * ArtifactFields.TYPE.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class GitLabLegacyArtifactSchemaScopeOperation extends DefineArtifactSchemaScopeOperation {
    /**
     * Unlike GitLabFields.TYPE, this field has neither readOnly() nor the EXCLUDE property.
     */
    public static final Field<ValueWithLabel> TYPE = Fields //
            .newValueWithLabelField() //
            .mapsTo(ArtifactFields.TYPE) //
            .identity("$type") //
            .required() //
            .create();
}
