/*
 * Maps a table to a pair whose id is the table name and whose label is the table label. The name
 * is used as the label when the table label is null or empty. A null table, or one with a null or
 * empty name, yields null, which callers must handle.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskTable;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter to convert from ServiceDeskTable to ValueWithLabel using table name
 * as the sys_class_name.
 */
public class ServiceDeskTableToSystemClassValueWithLabel implements Function<ServiceDeskTable, ValueWithLabel> {
	@Override
	@Nullable
	public ValueWithLabel apply(@Nullable ServiceDeskTable table) {
		if (table == null) {
			return null;
		}
		String tableName = table.getName();
		if (tableName == null || tableName.isEmpty()) {
			return null;
		}
		// For example, name "incident" with label "" gives label "incident".
		String tableLabel = Strings.isNullOrEmpty(table.getLabel()) ? table.getName() : table.getLabel();
		return ValueWithLabel.builder().id(tableName).label(Preconditions.checkNotNull(tableLabel)).create();
	}
}
