/*
 * Builds the queries that fetch one structure row by the code taken from an artifact handle's key.
 * The full query left-joins the planning, worklog, effort/status and both assignee tables, adds
 * father-name and notes subqueries, and groups by every plain column so the worklog MAX and COUNT
 * are taken per row. The standard activity query is a smaller form with only the worklog join.
 * Both return builders, which the caller then runs.
 */
package com.selvovo.connector.planview.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.sql.PlanviewSqlJoin;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builder for queries which retrieve individual elements of the structure table, together with their planning,
 * worklog, effort, status and assignee information.
 */
public class PlanviewQueryArtifactBuilder extends PlanviewQueryBuilder {

	public PlanviewSqlQueryBuilder createBasicRetrieveArtifactQuery(ArtifactHandle handle) {
		// getAttributeChecked requires a KEY on the handle; the key is converted to the structure
		// code used in the condition.
		String code = PlanviewKeys.toCode(handle.getAttributeChecked(PlanviewArtifactFields.KEY));
		PlanviewSqlQueryCondition condition = PlanviewSqlQueries.eq(STRUCTURE_CODE,
				PlanviewSqlQueryFunctions.string(code));
		return createBasicArtifactQuery(condition);
	}

	private PlanviewSqlQueryBuilder createBasicArtifactQuery(PlanviewSqlQueryCondition queryCondition) {
		// The select list is the group-by list plus the two worklog aggregates, so every plain
		// column is grouped.
		List<String> groupByFields = getGroupByFields();
		List<String> selectFields = getSelectFields(groupByFields);

		// Left joins keep the structure row even when it has no planning, worklog or assignee
		// data. Both assignee codes are grouped, so several assignees give one row per pair of
		// reserved and allocated resource code.
		PlanviewSqlQueryBuilder queryBuilder = PlanviewSqlQueries.select(selectFields)
				.from(PlanviewSqlQueries.table(STRUCTURE_TABLE, "s")).join(createPlanningEntityJoin())
				.join(createWorklogJoin()).join(createEffortAndStatusJoin()).join(createReservedAssigneeJoin())
				.join(createAllocatedAssigneeJoin()).where(queryCondition).subQuery(createFatherNameQuery())
				.subQuery(createNotesQuery()).groupBy(groupByFields);
		return queryBuilder;
	}

	private ImmutableList<String> getSelectFields(List<String> groupByFields) {
		// Grouped columns come first and the two aggregates come last.
		return ImmutableList.<String> builder().addAll(groupByFields).add(WORKLOG_MODIFIED).add(WORKLOG_COUNT).build();
	}

	private static PlanviewSqlJoin createReservedAssigneeJoin() {
		// The reserve table is aliased r, which RESERVED_ASSIGNEES depends on.
		return PlanviewSqlQueries.join(PlanviewSqlJoinType.LEFT, PlanviewSqlQueries.table("reserve", "r"),
				PlanviewSqlQueries.eq("r.planning_code", PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	private static PlanviewSqlJoin createAllocatedAssigneeJoin() {
		return PlanviewSqlQueries.join(PlanviewSqlJoinType.LEFT, PlanviewSqlQueries.table("allocation", "a"),
				PlanviewSqlQueries.eq("a.planning_code", PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	private PlanviewSqlSubQuery createFatherNameQuery() {

		// Correlated subquery on the unaliased structure table: it finds the row whose
		// structure_code equals the outer s.father_code and returns its name as father_name.
		return PlanviewSqlQueries.subQuery(PlanviewSqlQueries.select("structure_name")
				.from(PlanviewSqlQueries.table(STRUCTURE_TABLE))
				.where(PlanviewSqlQueries.eq("structure_code", PlanviewSqlQueryFunctions.column(FATHER_CODE))),
				FATHER_NAME);
	}

	private ImmutableList<String> getGroupByFields() {
		// Effort field identities are added as raw column expressions, so each must name a column
		// reachable through the joins.
		return ImmutableList.<String> builder().addAll(getBaseGroupByFields()).add(FATHER_CODE).add(PlanviewQueryBuilder.DEPTH)
				.add(DETAILED).add(SCHEDULED_START).add(SCHEDULED_FINISH).add(WORK_ID).add(DURATION).add(STATUS)
				.addAll(PlanviewArtifactFields.EFFORT_FIELDS.stream().map(field -> field.getIdentity())
						.collect(Collectors.toList()))
				.add(RESERVED_ASSIGNEES).add(ALLOCATED_ASSIGNEES).build();
	}

	public PlanviewSqlQueryBuilder createRetrieveStandardActivityQuery(ArtifactHandle handle) {
		String code = PlanviewKeys.toCode(handle.getAttributeChecked(PlanviewArtifactFields.KEY));
		// These four fields are used both as the select base and as the GROUP BY, so the worklog
		// aggregates work without the other joins.
		ImmutableList<String> fields = ImmutableList.of(STRUCTURE_CODE, DETAILED, DESCRIPTION, LAST_UPDATED_ON);
		PlanviewSqlQueryBuilder queryBuilder = PlanviewSqlQueries.select(getSelectFields(fields))
				.from(PlanviewSqlQueries.table(STRUCTURE_TABLE, "s"))
                .join(createWorklogJoin())
				.where(PlanviewSqlQueries.eq(STRUCTURE_CODE, PlanviewSqlQueryFunctions.string(code))).groupBy(fields);
		return queryBuilder;
	}
}
