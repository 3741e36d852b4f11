/*
 * Declares the fields that identify a GitLab issue: a required, read-only long mapped to the IID
 * template, plus read-only type and project fields, with project declared as depending on type.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class GitLabArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    public static final Field<Long> IID = Fields.newLongField().mapsTo(GitLabFieldTemplates.IID).required().readOnly()
            .create();

    public static final Field<ValueWithLabel> TYPE = GitLabFields.type().readOnly().create();

    public static final Field<ValueWithLabel> PROJECT = GitLabFields.project().readOnly().dependsOn(TYPE).create();
}
