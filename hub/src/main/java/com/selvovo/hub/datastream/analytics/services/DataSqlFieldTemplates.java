/*
 * Re-exposes five field templates from SqlFieldTemplates under this package so data stream
 * configuration can refer to them here; each constant is the same object as its SQL counterpart.
 */
package com.selvovo.hub.datastream.analytics.services;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

import java.io.File;

/**
 * Field templates to be used to configure data streams.
 */
public class DataSqlFieldTemplates {
	public static final FieldTemplate<ValueWithLabel> CATALOG = SqlFieldTemplates.CATALOG;
	public static final FieldTemplate<ValueWithLabel> SCHEMA = SqlFieldTemplates.SCHEMA;
	public static final FieldTemplate<ValueWithLabel> TABLE = SqlFieldTemplates.TABLE;
	public static final FieldTemplate<ValueWithLabel> JDBC_DRIVER = SqlFieldTemplates.JDBC_DRIVER;
	public static final FieldTemplate<File> JDBC_DRIVER_LOCATION = SqlFieldTemplates.JDBC_DRIVER_LOCATION;

	/**
	 * Private constructor, since the class only holds constants.
	 */
	private DataSqlFieldTemplates() {
	}
}
