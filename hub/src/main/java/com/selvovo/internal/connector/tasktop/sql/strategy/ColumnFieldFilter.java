/*
 * Accepts only fields that map to table columns, rejecting null and any field whose template is
 * catalog, table, schema or formatted id. Those four are scope or derived values rather than
 * columns of the table.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

class ColumnFieldFilter implements Predicate<Field<?>> {
	private static final Set<FieldTemplate<?>> EXCLUDED_FIELD_TEMPLATES = ImmutableSet.of(
			SqlFieldTemplates.CATALOG, 
			SqlFieldTemplates.TABLE, 
			SqlFieldTemplates.SCHEMA,
			ArtifactFields.FORMATTED_ID);
	
	@Override
	public boolean test(@Nullable Field<?> t) {
		return t != null && !EXCLUDED_FIELD_TEMPLATES.contains(t.getFieldTemplate());
	}

}
