/*
 * Declares the inputs of a collection search: three required label-valued fields naming the
 * catalog, schema and table. Each is mapped to its SQL field template and chained so that schema
 * depends on catalog and table depends on schema.
 */
package com.selvovo.internal.connector.tasktop.sql.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

/**
 * The definition of a collection-based search - the catalog, schema, and table to search
 */
public class SqlCollectionSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> CATALOG = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.CATALOG)
			.required().create();

	public static final Field<ValueWithLabel> SCHEMA = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.SCHEMA)
			.required().dependsOn(CATALOG).create();

	/**
	 * Depends only on SCHEMA, which itself depends on CATALOG, so the table is the last of the
	 * three to be chosen.
	 */
	public static final Field<ValueWithLabel> TABLE = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.TABLE)
			.required().dependsOn(SCHEMA).create();

}
