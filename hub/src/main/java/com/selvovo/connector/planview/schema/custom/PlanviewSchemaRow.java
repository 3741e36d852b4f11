/*
 * Common view of one schema query row, implemented for custom fields and alternate structures,
 * from which the retriever builds fields.
 */
package com.selvovo.connector.planview.schema.custom;

import org.eclipse.jdt.annotation.Nullable;

interface PlanviewSchemaRow {
	String getLabel();

	String getIdentity();

	String getType();
	
	@Nullable
	String getFormat();

	boolean isReadOnly();

	boolean isRequired();

	boolean isCalculated();

	boolean isStandardField();

	String getMapColumn();

	@Nullable
	String getMapTable();
	
	boolean isPPLOnlyField();

}
