/*
 * Defines the schema for the scope in which persons are searched, consisting of a single project
 * field.
 */
package com.selvovo.connector.qasymphony.qtestmanager;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;

public class QaSymphonyPersonSearchScope extends DefinePersonSearchScopeSchemaOperation {
	/**
	 * Built from the shared project field builder, with a label-carrying value as its type.
	 */
	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.project().create();
}
