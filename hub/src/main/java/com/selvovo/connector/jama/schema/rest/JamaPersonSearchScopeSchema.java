/*
 * Declares the schema for the person search scope, whose single field is the project selector
 * reused from JamaFields.SEARCH_PROJECT.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.schema.JamaFields;

public class JamaPersonSearchScopeSchema extends DefinePersonSearchScopeSchemaOperation {
	
	public static final Field<ValueWithLabel> PROJECT = JamaFields.SEARCH_PROJECT;
	
}
