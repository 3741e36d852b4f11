/*
 * Defines a person handle schema whose ID is the same Field object as GitLabUserSchema.ID.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class GitLabUserHandleSchema extends DefinePersonHandleSchemaOperation {

    public static final Field<String> ID = GitLabUserSchema.ID;

}
