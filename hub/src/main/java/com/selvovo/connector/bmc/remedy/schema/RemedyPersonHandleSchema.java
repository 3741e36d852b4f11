/*
 * Declares the person-handle schema, exposing only a login id field built by the same factory
 * method the person schema uses.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

@SuppressWarnings("serial")
public class RemedyPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> LOGIN_ID = RemedyPersonFields.loginId().create();

}
