/*
 * Declares the person schema with one static field per person attribute, all built from the shared
 * factory, so each is read-only and all but email are required.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;

@SuppressWarnings("serial")
public class RemedyPersonSchema extends DefinePersonSchemaOperation {

	public static final Field<String> EMAIL = RemedyPersonFields.email().create();
	public static final Field<String> FIRST_NAME = RemedyPersonFields.firstName().create();
	public static final Field<String> FULL_NAME = RemedyPersonFields.fullName().create();
	public static final Field<String> LAST_NAME = RemedyPersonFields.lastName().create();
	/**
	 * Built with the same settings as the login id field of the person-handle schema.
	 */
	public static final Field<String> LOGIN_ID = RemedyPersonFields.loginId().create();
	public static final Field<String> USERNAME = RemedyPersonFields.username().create();
	public static final Field<String> INTERNAL_ID = RemedyPersonFields.internalId().create();

}
