/*
 * Declares the shared field templates for catalog, schema, table and JDBC driver settings as
 * constants; the class holds no state and cannot be instantiated.
 */
package com.selvovo.connector.tasktop.sql;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.io.File;

/**
 * Standard SQL Connector field templates.
 */
public class SqlFieldTemplates {


	public static final FieldTemplate<ValueWithLabel> CATALOG = FieldTemplate.newFieldTemplate("$catalog", "Catalog");
	public static final FieldTemplate<ValueWithLabel> SCHEMA = FieldTemplate.newFieldTemplate("$schema", "Schema");

	/**
	 * Unlike the other templates, the table template is built with StandardFields.TYPE passed as
	 * an extra first argument.
	 */
	public static final FieldTemplate<ValueWithLabel> TABLE = FieldTemplate.newFieldTemplate(StandardFields.TYPE,
			"$table", "Table");

	public static final FieldTemplate<ValueWithLabel> JDBC_DRIVER = FieldTemplate.newFieldTemplate("jdbc-driver",
			"SQL Driver");

	public static final FieldTemplate<File> JDBC_DRIVER_LOCATION = FieldTemplate.newFieldTemplate(
			"jdbc-driver-location", "SQL Driver Location");

	private SqlFieldTemplates() {
	}
}
