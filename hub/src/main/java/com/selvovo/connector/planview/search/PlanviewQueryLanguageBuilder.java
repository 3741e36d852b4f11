/*
 * Turns a query-language search definition into a SQL query builder for artifacts. createQuery
 * walks the definition's logical expression tree recursively and converts each attribute condition
 * into a SQL condition: EMPTY and NOT_EMPTY go to the empty builder, every other operator to the
 * value builder. Sibling conditions are joined with AND or OR. The resulting compound condition is
 * the where clause of a base artifact query. That query is left-joined to custom data and to every
 * alternate map table, and grouped by the inherited base fields. A second where clause then limits
 * structure codes to those returned by a project subquery.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.connector.planview.sql.PlanviewSqlJoin;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryConditions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

import java.util.ArrayList;
import java.util.List;

public class PlanviewQueryLanguageBuilder extends PlanviewQueryBuilder {

	/**
	 * The compound condition is built first and given to the base query. The project refinement is
	 * then added as a further where clause on the same builder. alternateMapTables must hold every
	 * table that the column builder names as an alternate map table, or those column references
	 * will not resolve.
	 */
	public PlanviewSqlQueryBuilder createQuery(QueryLanguageSearchDefinition searchDefinition,
			int primaryPlanningLevel, List<String> alternateMapTables) {
		PlanviewSqlQueryCondition condition = buildCompoundQueryCondition(searchDefinition, primaryPlanningLevel,
				searchDefinition.getExpression());
		PlanviewSqlQueryBuilder queryBuilder = createBasicArtifactQuery(condition, alternateMapTables);
		PlanviewSqlQueryCondition refinementCondition = generateQueryRefinement(searchDefinition, primaryPlanningLevel);
		return queryBuilder.where(refinementCondition);
	}

	/**
	 * Recurses once per nested LogicalExpression, so the SQL nesting follows the search tree.
	 * Expressions that are neither attribute conditions nor logical expressions are skipped
	 * without error.
	 */
	private PlanviewSqlQueryCondition buildCompoundQueryCondition(QueryLanguageSearchDefinition searchDefinition,
			int primaryPlanningLevel, LogicalExpression logicalExpression) {
		List<PlanviewSqlQueryCondition> conditions = new ArrayList<>();
		for (SearchExpression expression : logicalExpression.getExpressions()) {
			if (expression instanceof AttributeCondition) {
				conditions
						.add(convertAttributeCondition(searchDefinition, primaryPlanningLevel,
								(AttributeCondition) expression));
			} else if (expression instanceof LogicalExpression) {
				conditions.add(buildCompoundQueryCondition(searchDefinition, primaryPlanningLevel,
						(LogicalExpression) expression));
			}
		}
		// Example: A AND (B OR C) becomes an " AND " compound of [A, an " OR " compound of [B,
		// C]].
		return PlanviewSqlQueryConditions.compound(getOperatorForExpression(logicalExpression), conditions);
	}

	private PlanviewSqlQueryCondition convertAttributeCondition(QueryLanguageSearchDefinition searchDefinition,
			int primaryPlanningLevel, AttributeCondition condition) {
		// EMPTY and NOT_EMPTY carry no value to convert, so they use their own builder; every
		// other operator needs a typed value.
		return hasEmptyOrNotEmptyOperator(condition) ? PlanviewQueryLanguageConditionalValueEmptyBuilder
				.convertEmptyCondition(condition) : PlanviewQueryLanguageConditionalValueBuilder.convertCondition(
				searchDefinition, primaryPlanningLevel, condition);
	}

	private boolean hasEmptyOrNotEmptyOperator(AttributeCondition condition) {
		return condition.getOperator().equals(ConditionOperator.EMPTY)
				|| condition.getOperator().equals(ConditionOperator.NOT_EMPTY);
	}

	/**
	 * Any LogicalExpression subtype other than AND or OR raises ConnectorException, which stops
	 * the whole query build.
	 */
	private String getOperatorForExpression(LogicalExpression logicalExpression) {
		if (logicalExpression instanceof LogicalExpression.AndExpression) {
			return " AND ";
		} else if (logicalExpression instanceof LogicalExpression.OrExpression) {
			return " OR ";
		} else {
			throw new ConnectorException("Unexpected LogicalExpression type: " + logicalExpression);
		}
	}

	private PlanviewSqlQueryBuilder createBasicArtifactQuery(PlanviewSqlQueryCondition queryCondition,
			List<String> alternateMapTables) {
		PlanviewSqlQueryBuilder queryBuilder = getBaseQuery()
				.join(createEffortAndStatusJoin())
				.join(createCustomDataJoin());
		// Each table is joined unaliased, so conditions refer to its columns as table.column.
		alternateMapTables.forEach(table -> queryBuilder.join(createAlternateTableJoin(table)));
		queryBuilder
				.where(queryCondition)
				.groupBy(getBaseGroupByFields());
		return queryBuilder;
	}

	/**
	 * A LEFT join keeps artifacts that have no custom_data row, and the "cd" alias matches the
	 * "cd." prefix the column builder uses for custom-data fields.
	 */
	private static PlanviewSqlJoin createCustomDataJoin() {
		return PlanviewSqlQueries.join(
				PlanviewSqlJoinType.LEFT,
				PlanviewSqlQueries.table("custom_data", "cd"),
				PlanviewSqlQueries.eq("cd.planning_code", PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	private static PlanviewSqlJoin createAlternateTableJoin(String table) {
		return PlanviewSqlQueries.join(
				PlanviewSqlJoinType.LEFT,
				PlanviewSqlQueries.table(table),
				PlanviewSqlQueries.eq(table + ".planning_code",
						PlanviewSqlQueryFunctions.column("s.structure_code")));
	}

	/**
	 * The project subquery is built without any single condition, unlike the per-condition project
	 * subquery in the value builder. Only rows whose s.structure_code it returns are kept.
	 */
	private PlanviewSqlQueryCondition generateQueryRefinement(QueryLanguageSearchDefinition searchDefinition,
			int primaryPlanningLevel) {
		PlanviewSqlSubQuery refinementQuery = PlanviewSqlQueries.subQuery(
				PlanviewSearchArtifactQueries.createQueryLanguageProjectQuery(searchDefinition, primaryPlanningLevel));
		return PlanviewSqlQueries.in("s.structure_code", refinementQuery);
	}
}
