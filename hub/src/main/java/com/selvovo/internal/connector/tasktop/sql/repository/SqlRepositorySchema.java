/*
 * Defines the connection fields of a SQL repository as public constants built with the Fields
 * builders. Each constant maps to either a generic repository field template or a SQL field
 * template. The JDBC URL and the driver are required. The username, password and driver folder are
 * optional. The location only accepts an absolute URI whose scheme is jdbc.
 */
package com.selvovo.internal.connector.tasktop.sql.repository;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

import java.io.File;
import java.net.URI;

public class SqlRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newUriField() //
			.absolute() //
			.schemes("jdbc") //
			.mapsTo(RepositoryFields.LOCATION) //
			.label("JDBC URL") //
			.description("Provide the JDBC URL as recommended by the JDBC driver documentation.") //
			.required() //
			.create();

	public static final Field<String> USERNAME = Fields.newStringField() //
			.mapsTo(RepositoryFields.USERNAME) //
			.create();

	public static final Field<String> PASSWORD = Fields.newStringField() //
			.mapsTo(RepositoryFields.PASSWORD) //
			.create();

	/**
	 * Identified as jdbc-driver and holding a ValueWithLabel, so its value is one labelled choice,
	 * not free text.
	 */
	public static final Field<ValueWithLabel> JDBC_DRIVER = Fields.newValueWithLabelField() //
			.mapsTo(SqlFieldTemplates.JDBC_DRIVER) //
			.identity("jdbc-driver") //
			.label("JDBC Driver") //
			.description("Select the JDBC driver corresponding to the database in use.") //
			.required() //
			.create();

	/**
	 * directory() limits the choice to a folder, matching a description that allows several jar
	 * files.
	 */
	public static final Field<File> JDBC_DRIVER_LOCATION = Fields.newFileField() //
			.mapsTo(SqlFieldTemplates.JDBC_DRIVER_LOCATION) //
			.description("Select the filesystem folder corresponding to the location of the JDBC driver jar file(s).") //
			.directory() //
			.create();

}
