/*
 * Holds the column names and reusable query pieces used by subclasses that read structure rows.
 * Columns use the aliases s (structure), p (planning_entity), pv (project_view), tr
 * (time_reported), r (reserve) and a (allocation), and the same strings are used as result row
 * keys. The two worklog constants are aggregates with AS names, so any query that selects them
 * must group by its other columns. getBaseQuery gives structure joined with planning and worklog;
 * callers add conditions, the grouping from getBaseGroupByFields and, for searches,
 * applySearchOrdering.
 */
package com.selvovo.connector.planview.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.planview.sql.PlanviewSqlJoin;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

/**
 * Superclass for builders which return one or more rows from the structure table and/or project table. This builder
 * provides a set of basic fields/sub-queries/joins/etc which are required by the different subclasses.
 */
public abstract class PlanviewQueryBuilder {
	public static final String STRUCTURE_CODE = "s.structure_code";
	public static final String STRUCTURE_NAME = "s.structure_name";
	public static final String LONG_TEXT_CODE = "long_text";
	public static final String FATHER_CODE = "s.father_code";
	public static final String FATHER_NAME = "father_name";
	public static final String DEPTH = "s.depth";
	public static final String DETAILED = "s.detailed";
	public static final String DESCRIPTION = "s.description";
	public static final String LAST_UPDATED_ON = "s.last_updated_on";
	public static final String PLANNING_LAST_UPDATED_ON = "p.last_updated_on";
	/**
	 * Aggregate expressions: the latest worklog update and the number of worklog rows for each
	 * structure row, named worklog_modified and worklog_count.
	 */
	public static final String WORKLOG_MODIFIED = "MAX(tr.last_updated_on) AS worklog_modified";
	public static final String WORKLOG_COUNT = "COUNT(tr.activity_code) AS worklog_count";
	public static final String SCHEDULED_START = "p.schedule_start";
	public static final String SCHEDULED_FINISH = "p.schedule_finish";
	public static final String DURATION = "p.schedule_du_nb";
	public static final String WORK_ID = "p.short_name";
	public static final String NOTES = "notes";
	public static final String STATUS = "pv.status";
	public static final String RESERVED_ASSIGNEES = "r.resource_code";
	public static final String ALLOCATED_ASSIGNEES = "a.resource_code";
	public static final String STRUCTURE_TABLE = "structure";

	public static PlanviewSqlSubQuery createNotesQuery() {
		// Selects line_text from long_text where key2 matches the outer structure code, and key1
		// and key6 take fixed values; the result is exposed as notes.
		return PlanviewSqlQueries
				.subQuery(
						PlanviewSqlQueries.select("line_text").from(PlanviewSqlQueries.table(LONG_TEXT_CODE))
								.where(PlanviewSqlQueries.eq("key2", PlanviewSqlQueryFunctions.column(STRUCTURE_CODE)))
								.where(PlanviewSqlQueries.eq("key1", PlanviewSqlQueryFunctions.string("PE_NOTES01")))
								.where(PlanviewSqlQueries.eq("key6", PlanviewSqlQueryFunctions.number(1))), NOTES);
	}

	/**
	 * No grouping is added here, so the caller must group by getBaseGroupByFields for the worklog
	 * aggregates to be valid.
	 */
	protected static PlanviewSqlQueryBuilder getBaseQuery() {
		return PlanviewSqlQueries.select(getBaseSelectFields()).from(PlanviewSqlQueries.table("structure", "s"))
				.join(createPlanningEntityJoin()).join(createWorklogJoin());
	}

	/**
	 * The base select list matches the base group-by list plus the two aggregates, so the two
	 * lists stay consistent.
	 */
	private static ImmutableList<String> getBaseSelectFields() {
		return ImmutableList.<String> builder().addAll(getBaseGroupByFields()).add(WORKLOG_MODIFIED)
				.add(WORKLOG_COUNT).build();
	}

	protected static ImmutableList<String> getBaseGroupByFields() {
		// These four columns are the only plain columns in the base select list.
		return ImmutableList.<String> builder().add(STRUCTURE_CODE).add(DESCRIPTION).add(LAST_UPDATED_ON)
				.add(PLANNING_LAST_UPDATED_ON).build();
	}

	protected static PlanviewSqlJoin createPlanningEntityJoin() {
		// Each join helper is a left join on the structure code, so rows without a match in the
		// joined table are kept.
		return PlanviewSqlQueries.join(PlanviewSqlJoinType.LEFT, PlanviewSqlQueries.table("planning_entity", "p"),
				PlanviewSqlQueries.eq("p.planning_code", PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	protected static PlanviewSqlJoin createEffortAndStatusJoin() {
		return PlanviewSqlQueries.join(PlanviewSqlJoinType.LEFT, PlanviewSqlQueries.table("project_view", "pv"),
				PlanviewSqlQueries.eq("pv.planning_code", PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	protected static PlanviewSqlJoin createWorklogJoin() {
		return PlanviewSqlQueries.join(PlanviewSqlJoinType.LEFT, PlanviewSqlQueries.table("time_reported", "tr"),
				PlanviewSqlQueries.eq("tr.activity_code", PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	protected static PlanviewSqlQueryBuilder applySearchOrdering(PlanviewSqlQueryBuilder queryBuilder) {
		// Orders by the planning update time, then the structure update time, then the last
		// worklog update, each newest first. The replace removes the alias to give
		// "[ISNULL](MAX(tr.last_updated_on),s.last_updated_on)", so rows without worklog fall back
		// to their own update time.
		return queryBuilder
				.orderBy(PlanviewSqlQueries.orderByColumn(PLANNING_LAST_UPDATED_ON, PlanviewSqlOrderDirection.DESC))
				.orderBy(PlanviewSqlQueries.orderByColumn(LAST_UPDATED_ON, PlanviewSqlOrderDirection.DESC))
				.orderBy(PlanviewSqlQueries.orderByColumn("[ISNULL](" + WORKLOG_MODIFIED.replace(" AS worklog_modified", "") + "," + LAST_UPDATED_ON + ")",
						PlanviewSqlOrderDirection.DESC));
	}
}
