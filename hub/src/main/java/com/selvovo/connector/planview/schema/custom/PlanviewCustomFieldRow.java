/*
 * Wraps one field_info query row, keyed by column name, and maps its columns to the schema-row
 * answers. usage_type decides both read-only (PVRO) and calculated (PVCALC). A field counts as
 * standard when it maps onto the description or structure_code column of the structure table,
 * which makes the retriever skip it.
 */
package com.selvovo.connector.planview.schema.custom;

import com.google.common.base.Strings;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class PlanviewCustomFieldRow implements PlanviewSchemaRow {

	/**
	 * Select list of the basic custom-field query, in declaration order; row keys are these same
	 * names, so renaming a constant changes both the query and every lookup.
	 */
	enum CustomFieldColumns {
		field_type, field_format, field_id, description, usage_type, required, map_table, map_column,
				ppl_only_ind;

		static List<String> getColumns() {
			return (Arrays.asList(values()).stream().map(column -> column.name())
					.collect(Collectors.toList()));
		}
	}

	private final Map<String, Object> row;

	PlanviewCustomFieldRow(Map<String, Object> row) {
		this.row = row;
	}

	@Override
	public String getIdentity() {
		return PlanviewCustomFieldSchemaRetriever.CUSTOM_FIELD_PREFIX
				+ PlanviewQueries.toString(row.get(CustomFieldColumns.field_id.name()));
	}

	@Override
	public String getLabel() {
		return PlanviewQueries.toString(row.get(CustomFieldColumns.description.name()));
	}

	@Override
	public String getType() {
		return PlanviewQueries.toString(row.get(CustomFieldColumns.field_type.name()));
	}

	@Override
	public String getMapColumn() {
		return PlanviewQueries.toString(row.get(CustomFieldColumns.map_column.name()));
	}

	@Override
	public String getMapTable() {
		return PlanviewQueries.toString(row.get(CustomFieldColumns.map_table.name()));
	}

	@Override
	public String getFormat() {
		// A missing format becomes an empty string rather than null.
		return Strings.nullToEmpty(
				(String) row.get(CustomFieldColumns.field_format.name()));

	}

	@Override
	public boolean isReadOnly() {
		return "PVRO"
				.equals(PlanviewQueries.toString(row.get(CustomFieldColumns.usage_type.name())));
	}

	@Override
	public boolean isRequired() {
		Object required = row.get(CustomFieldColumns.required.name());
		// A null value gives false, and case is ignored, so both y and Y mark the field required.
		return required != null && "Y".equalsIgnoreCase(required.toString());
	}

	@Override
	public boolean isCalculated() {
		return "PVCALC"
				.equals(PlanviewQueries.toString(row.get(CustomFieldColumns.usage_type.name())));
	}

	@Override
	public boolean isStandardField() {
		// Example: map_table structure with map_column description is standard, while the same
		// map_column on any other table is not.
		return isStandardFieldTable() && (mapsToDescription() || mapsToStructureCode());
	}

	private boolean isStandardFieldTable() {
		// Compares the raw cell value without text conversion, so only a value equal to the String
		// structure matches.
		return "structure".equals(row.get(CustomFieldColumns.map_table.name()));
	}

	private boolean mapsToDescription() {
		return CustomFieldColumns.description.name()
				.equals(row.get(CustomFieldColumns.map_column.name()));
	}

	private boolean mapsToStructureCode() {
		return "structure_code"
				.equals(row.get(CustomFieldColumns.map_column.name()));
	}
	
	@Override
	public boolean isPPLOnlyField() {
		return "Y".equals(PlanviewQueries.toStringOrEmpty(row.get(CustomFieldColumns.ppl_only_ind.name())));
	}

}
