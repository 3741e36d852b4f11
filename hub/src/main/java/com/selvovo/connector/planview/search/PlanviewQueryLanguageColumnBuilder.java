/*
 * Maps a schema field to the SQL column expression that query-language conditions compare against.
 * Standard fields come from a fixed map, which includes a parenthesised notes subquery. Custom
 * fields are resolved from their map-table properties to the aliases lt, p and cd, or to an
 * alternate table name, all of which the query builders join or define. A field that matches no
 * rule falls back to its raw identity.
 */
package com.selvovo.connector.planview.search;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.crud.retrieve.PlanviewFieldPropertyKeys;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryStringFactory;

import java.util.Map;

public class PlanviewQueryLanguageColumnBuilder {

	/**
	 * Compared with a custom field's MAP_TABLE property to choose the "p." planning-entity column.
	 */
	public static final String PLANNING_ENTITY = "planning_entity";
	/**
	 * Built once at class load, so the notes SQL is rendered during static initialisation. That
	 * entry is wrapped in parentheses so it can be used as a scalar expression.
	 */
	private static final Map<String, String> COLUMN_MAP = ImmutableMap.<String, String> builder()
			.put(PlanviewArtifactFields.DESCRIPTION.getIdentity(), "s.description")
			.put(PlanviewArtifactFields.DURATION.getIdentity(), "p.schedule_du_nb")
			.put(PlanviewArtifactFields.FORMATTED_ID.getIdentity(), "s.structure_code")
			.put(PlanviewArtifactFields.NOTES.getIdentity(), "(" + createNotesQueryString() + ")")
			.put(PlanviewArtifactFields.SCHEDULE_START.getIdentity(), "p.schedule_start")
			.put(PlanviewArtifactFields.SCHEDULE_FINISH.getIdentity(), "p.schedule_finish")
			.put(PlanviewArtifactFields.WORK_STATUS.getIdentity(), "pv.status")
			.build();

	private static String createNotesQueryString() {
		return new PlanviewSqlQueryStringFactory(PlanviewQueryBuilder.createNotesQuery().getQueryBuilder())
				.createQuery();
	}

	/**
	 * The order of checks decides overlapping cases. The fixed map wins first, then long text,
	 * then planning entity or custom ValueWithLabel. A custom field with MAP_TABLE planning_entity
	 * and an ALTERNATE_MAP_TABLE therefore still resolves to "p.". Example: a custom String field
	 * with MAP_TABLE "long_text" yields "lt.line_text".
	 */
	public static String convertFieldToColumn(Field<?> field) {
		String fieldId = field.getIdentity();
		if (COLUMN_MAP.containsKey(fieldId)) {
			return COLUMN_MAP.get(fieldId);
		} else if (String.class.equals(field.getType()) && isCustomLongText(field)) {
			// "lt" is only defined inside the long_text subqueries built by
			// createLongTextBaseQueryBuilder, so this column is valid only there.
			return "lt.line_text";
		} else if (isCustomFieldFromPlanningEntityTable(field) || isCustomValueWithLabel(field)) {
			// A custom ValueWithLabel field takes its MAP_COLUMN on p whatever its MAP_TABLE is.
			return "p." + field.getProperty(PlanviewFieldPropertyKeys.MAP_COLUMN);
		} else if (isCustomFieldUsingAlternateMapTable(field)) {
			return field.getProperty(PlanviewFieldPropertyKeys.ALTERNATE_MAP_TABLE) + "."
					+ field.getProperty(PlanviewFieldPropertyKeys.MAP_COLUMN);
		} else if (isFieldFromCustomDataTable(field)) {
			// The "cd" alias comes from the custom_data join in the query builder.
			return "cd." + PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(field);
		} else {
			return fieldId;
		}
	}

	/**
	 * Also used by both condition builders to decide whether a String field needs an EXISTS
	 * subquery instead of a direct column comparison.
	 */
	public static boolean isCustomLongText(Field<?> field) {
		return PlanviewCustomFieldSchemaRetriever.isCustomField(field)
				&& field.hasProperty(PlanviewFieldPropertyKeys.MAP_TABLE)
				&& "long_text".equals(field.getProperty(PlanviewFieldPropertyKeys.MAP_TABLE));
	}

	private static boolean isCustomValueWithLabel(Field<?> field) {
		return PlanviewCustomFieldSchemaRetriever.isCustomField(field) && ValueWithLabel.class.equals(field.getType());
	}

	private static boolean isCustomFieldUsingAlternateMapTable(Field<?> field) {
		return PlanviewCustomFieldSchemaRetriever.isCustomField(field)
				&& field.hasProperty(PlanviewFieldPropertyKeys.ALTERNATE_MAP_TABLE);
	}

	private static boolean isCustomFieldFromPlanningEntityTable(Field<?> field) {
		return PlanviewCustomFieldSchemaRetriever.isCustomField(field)
				&& PLANNING_ENTITY.equals(field.getProperty(PlanviewFieldPropertyKeys.MAP_TABLE));
	}

	private static boolean isFieldFromCustomDataTable(Field<?> field) {
		return PlanviewCustomFieldSchemaRetriever.isCustomField(field)
				&& "custom_data".equals(field.getProperty(PlanviewFieldPropertyKeys.MAP_TABLE));
	}

}
