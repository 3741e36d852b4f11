/*
 * Turns Planview custom fields and alternate structures into connector schema fields. Each
 * retrieval runs two SOAP queries, each through a new query processor, and wraps every result row
 * as a PlanviewSchemaRow. The basic custom-field rows are handled first, then the
 * alternate-structure rows. For each row createFieldBuilder picks a builder from type and format
 * and adds properties. buildField then applies read-only, volatility and required settings before
 * fixing identity and label. Standard rows, and rows whose type has no builder, produce no field.
 */
package com.selvovo.connector.planview.schema.custom;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.connector.planview.sql.PlanviewSqlJoinType.INNER;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.eq;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.isNotNull;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.join;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.notEq;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.notlike;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.select;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.table;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.column;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.string;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.crud.retrieve.PlanviewFieldPropertyKeys;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryConditionComparison;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieves Planview custom fields and alternate structures as schema fields.
 */
public class PlanviewCustomFieldSchemaRetriever {

	/**
	 * Both row classes put this prefix before their id column, so the field built from id X has
	 * identity pvcustom.X.
	 */
	static final String CUSTOM_FIELD_PREFIX = "pvcustom.";
	private static final String FIELD_ID = "field_id";
	private final SoapClient client;
	/**
	 * Map tables whose custom fields also get the ALTERNATE_MAP_TABLE property, matched by exact
	 * string equality in addMapProperties.
	 */
	private final List<String> alternateMapTables;

	public static boolean isCustomField(Field<?> field) {
		return field.getIdentity().startsWith(CUSTOM_FIELD_PREFIX);
	}

	/**
	 * Strips the first nine characters whatever they are, so call it only where isCustomField is
	 * true; pvcustom.ABC gives ABC.
	 */
	public static String getCustomFieldIdWithoutPrefix(Field<?> field) {
		return field.getIdentity().substring(CUSTOM_FIELD_PREFIX.length());
	}

	public PlanviewCustomFieldSchemaRetriever(SoapClient client, List<String> alternateMapTables) {
		this.client = client;
		this.alternateMapTables = alternateMapTables;
	}

	/**
	 * Fields whose DISPLAY_ONLY_AT_PLANNING_LEVEL is true are dropped; the result is a new
	 * ArrayList.
	 */
	public List<Field<?>> retrieveNonPPLSchemaFields() {
		return retrieveSchemaFields().stream().filter(artifactField -> isNotPPLOnlyField(artifactField))
				.collect(Collectors.toCollection(ArrayList::new));
	}
	
	public List<Field<?>> retrieveSchemaFields() {
		List<Field<?>> foundFields = new ArrayList<>();
		// Both queries run before iteration starts, because each fetch method is evaluated as an
		// argument to Iterables.concat.
		for (PlanviewSchemaRow row : fetchCustomFieldsFromPlanview()) {
			FieldBuilder<?, ?> builder = createFieldBuilder(row);
			// A null builder means the row is standard or its type has no mapping, and such a row
			// yields no field.
			if (builder != null) {
				foundFields.add(buildField(builder, row));
			}
		}
		return foundFields;
	}

	private Iterable<PlanviewSchemaRow> fetchCustomFieldsFromPlanview() {
		return Iterables.concat(
				fetchBasicCustomFieldsFromPlanview(), fetchAlternateStructuresFromPlanview());
	}

	private List<PlanviewSchemaRow> fetchBasicCustomFieldsFromPlanview() {
		return getBasicCustomFieldsQuery()
			.process(new PlanviewSoapQueryProcessor(client))
				.getRows().stream()
				.map(PlanviewCustomFieldRow::new)
				.collect(Collectors.toList());
	}

	@VisibleForTesting
	PlanviewSqlQueryBuilder getBasicCustomFieldsQuery() {
	// Selects the CustomFieldColumns from field_info for enabled fields of the $Plan primary
	// structure that have a map_table. It leaves out the listed field ids, ids matching LK_CRDS%,
	// three view map tables, hidden usage and calculated usage. The non-null map_table condition
	// is what addMapProperties depends on.
	return select(PlanviewCustomFieldRow.CustomFieldColumns.getColumns())
	.from(table("field_info"))
	.where(eq("enabled", string("Y")))
	.where(isNotNull("map_table"))
	// Exclude specific fields and map tables
	.where(notEq(FIELD_ID, string("PP_ACTIVITY_PCT_DONE")))
	.where(notEq(FIELD_ID, string("PP_PCT_DONE_ACTIVITY")))
	.where(notEq(FIELD_ID, string("PP_PCT_DONE_CARDS")))
	.where(notEq(FIELD_ID, string("PP_PCT_DONE_MILESTON")))
	.where(notEq(FIELD_ID, string("PP_TOTAL_BUDGET")))
	.where(notEq(FIELD_ID, string("PW_SHORT_NAME")))
	.where(notlike(FIELD_ID, string("LK_CRDS%")))
	.where(mapTableNotEquals("vw_fm_columns_plan"))
	.where(mapTableNotEquals("vw_parent_plan"))
	.where(mapTableNotEquals("vw_published_rank"))
	.where(eq("prim_structure", string("$Plan")))
	// Skip hidden fields
	.where(notEq("usage_type", string("PV_HIDDEN")))
	// Skip calculation fields
	.where(notEq("usage_type", string("PVCALC")));
	}

	private PlanviewSqlQueryConditionComparison mapTableNotEquals(String value) {
		return notEq("map_table", string(value));
	}

	private List<PlanviewSchemaRow> fetchAlternateStructuresFromPlanview() {
		return getAlternateStructuresQuery()
				.process(new PlanviewSoapQueryProcessor(client))
				.getRows().stream()
				.map(PlanviewAlternateStructureRow::new)
				.collect(Collectors.toList());
	}

	@VisibleForTesting
PlanviewSqlQueryBuilder getAlternateStructuresQuery() {
// Selects the AlternateStructureColumns from structure_info, plus a subquery column aliased
// ROOT_FIELD_NAME holding the description of the structure whose structure_code equals
// alt_structure. The inner join keeps only rows with a matching structure_name, and the filters
// keep enabled structures with parent $ROOT under the $Plan primary structure.
return select(PlanviewAlternateStructureRow.AlternateStructureColumns.getColumns())
.subQuery(new PlanviewSqlSubQuery(
		PlanviewSqlQueries.select("description")
		.from(table("structure"))
		.where(eq("structure_code", column("alt_structure"))),
		PlanviewAlternateStructureRow.ROOT_FIELD_NAME))
.from(table("structure_info"))
.join(join(INNER,
		table("structure", "s"), eq(PlanviewAlternateStructureRow.AlternateStructureColumns.alt_structure.name(), column("structure_name"))))
.where(eq("father_code", string("$ROOT")))
.where(eq("enabled", string("Y")))
.where(eq("prim_structure", string("$Plan")));
	}

	@Nullable
	private FieldBuilder<?, ?> createFieldBuilder(PlanviewSchemaRow row) {
		if (row.isStandardField()) {
			// standard fields are skipped
			return null;
		} else {
			FieldBuilder<?, ?> customFieldBuilder = new PlanviewCustomFieldType(
					row.getIdentity(),
					row.getType(),
					row.getFormat(),
					row.getMapColumn()).newFieldBuilder();
			if (customFieldBuilder == null) {
				// The type letter has no builder, so null is passed on and retrieveSchemaFields
				// skips the row.
				return customFieldBuilder;
			}
			
			// Set on every built field; retrieveNonPPLSchemaFields reads it back to filter.
			customFieldBuilder
					.property(PlanviewFieldPropertyKeys.DISPLAY_ONLY_AT_PLANNING_LEVEL, row.isPPLOnlyField());
			// Alternate structures carry their value sum, 0 when absent, instead of map table and
			// map column.
			if (row instanceof PlanviewAlternateStructureRow) {
				return customFieldBuilder
						.property(PlanviewFieldPropertyKeys.VALUE_SUM,
								firstNonNull(((PlanviewAlternateStructureRow) row).getValueSum(), 0L));
			} else {
				return addMapProperties(customFieldBuilder, row);
			}
		}

	}

	private FieldBuilder<?, ?> addMapProperties(FieldBuilder<?, ?> fieldBuilder, PlanviewSchemaRow row) {
		// Throws NullPointerException with this message when the row has no map table.
		String mapTable = checkNotNull(row.getMapTable(), "Field detail cannot be retrieved if map_table is null");
		fieldBuilder.property(PlanviewFieldPropertyKeys.MAP_TABLE, mapTable);
		fieldBuilder.property(PlanviewFieldPropertyKeys.MAP_COLUMN, row.getMapColumn());
		if (alternateMapTables.contains(mapTable)) {
			fieldBuilder.property(PlanviewFieldPropertyKeys.ALTERNATE_MAP_TABLE, mapTable);
		}
		return fieldBuilder;
	}

	protected Field<?> buildField(FieldBuilder<?, ?> rawBuilder, PlanviewSchemaRow row) {
		FieldBuilder<?, ?> builder = rawBuilder;
		// A calculated field is made read-only as well as volatile.
		if (row.isReadOnly() || row.isCalculated()) {
			builder = builder.readOnly();
		}
		if (row.isCalculated()) {
			builder = builder.volatility(Volatility.VOLATILE);
		}
		// Every field whose value type is not ValueWithLabel is flagged to skip change detection.
		if (!builder.getType().equals(ValueWithLabel.class)) {
			builder.property(PlanviewFieldPropertyKeys.NO_CHANGE_DETECTION, true);
		}
		if (row.isRequired()) {
			builder.requiredIfNonEmpty();
		}
		// Identity and label are set last, after all constraints, and create() produces the field.
		return builder.identity(row.getIdentity()).label(row.getLabel()).create();
	}

	private boolean isNotPPLOnlyField(Field<?> artifactField) {
		// A missing property or false keeps the field; only true removes it.
		return artifactField.getProperty(PlanviewFieldPropertyKeys.DISPLAY_ONLY_AT_PLANNING_LEVEL) == null
				|| artifactField.getPropertyChecked(PlanviewFieldPropertyKeys.DISPLAY_ONLY_AT_PLANNING_LEVEL)
						.equals(false);
	}
}
