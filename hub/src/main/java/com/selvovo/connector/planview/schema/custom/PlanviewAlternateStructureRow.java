/*
 * Wraps one alternate-structure query row, a map keyed by column name, and answers the questions
 * the retriever asks of each row. The identity is the custom-field prefix plus alt_structure, and
 * the label comes from the root_field_name subquery column. The indicator columns are read as
 * text.
 */
package com.selvovo.connector.planview.schema.custom;

import com.selvovo.connector.planview.soap.PlanviewQueries;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class PlanviewAlternateStructureRow implements PlanviewSchemaRow {
	
	/**
	 * Select list of the alternate-structure query. getColumns returns the names in declaration
	 * order, and the row map is keyed by these same names, so adding a constant adds both a
	 * selected column and a readable key.
	 */
	enum AlternateStructureColumns {
		alt_structure,
		structure_type,
		readonly_ind,
		required_structure,
		description,
		map_column,
		value_sum,
		ppl_only_ind;
		
	static List<String> getColumns() {
			return (Arrays.asList(values()).stream().map(column -> column.name()).collect(Collectors.toList()));
	}
	}
	/**
	 * Alias of the subquery column that holds the root structure's description; the retriever's
	 * query names the column with it and getLabel reads it back.
	 */
	public static final String ROOT_FIELD_NAME = "root_field_name";
	private final Map<String, Object> row;
	
	PlanviewAlternateStructureRow(Map<String, Object> row) {
		this.row = row;
	}

	@Override
	public String getIdentity() {
			return PlanviewCustomFieldSchemaRetriever.CUSTOM_FIELD_PREFIX +
			PlanviewQueries.toString(row.get(AlternateStructureColumns.alt_structure.name()));
	}

	@Override
	public String getLabel() {
		return PlanviewQueries.toString(row.get(ROOT_FIELD_NAME));
	}

	@Override
	public String getType() {
		return PlanviewQueries.toString(row.get(AlternateStructureColumns.structure_type.name()));
	}

	@Override
	@Nullable
	public String getFormat() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		// Only an exact Y counts here, while isRequired also accepts a lower-case y.
		return "Y".equals(
				PlanviewQueries.toString(row.get(AlternateStructureColumns.readonly_ind.name()))) || isReleaseField();
	}

	@Override
	public boolean isRequired() {
		Object required = row.get(AlternateStructureColumns.required_structure.name());
		return required != null && "Y".equalsIgnoreCase(required.toString());

	}

	 // The $Release structure is always treated as read only
	private boolean isReleaseField() {
		return ("$Release").equals(PlanviewQueries.toString(row.get(AlternateStructureColumns.alt_structure.name())));
	}

	@Override
	public boolean isCalculated() {
		return false;
	}

	@Override
	public boolean isStandardField() {
		// A row labelled Project Status is reported as standard, so the retriever builds no field
		// for it.
		return "Project Status".equals(getLabel());
	}

	@Override
	public String getMapColumn() {		
	
		return PlanviewQueries.toString(row.get(AlternateStructureColumns.map_column.name()));
	}

	@Override
	@Nullable
	public String getMapTable() {
		return null;
	}
	
	@Nullable
	public Long getValueSum() {
		// A missing value_sum gives null, which the retriever replaces with 0; otherwise the
		// value's text is parsed, so 12 gives 12L, and non-numeric text makes Long.valueOf throw
		// NumberFormatException.
		return row.get(AlternateStructureColumns.value_sum.name()) != null ?
		Long.valueOf(row.get(AlternateStructureColumns.value_sum.name()).toString()) : null;
	}
	
	@Override
	public boolean isPPLOnlyField() {
		return "Y".equals(PlanviewQueries.toStringOrEmpty(row.get(AlternateStructureColumns.ppl_only_ind.name())));
	}
}
