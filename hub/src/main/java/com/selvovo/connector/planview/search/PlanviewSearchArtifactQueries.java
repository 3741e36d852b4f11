/*
 * Builds SQL queries against the "structure" table from a search definition, choosing the query
 * shape by search type. Type, project, formatted-ID, recently-modified and fully qualified
 * searches start from getBaseQuery and add the grouping and ordering from PlanviewQueryBuilder.
 * Query-language searches start from a bare select of structure codes with no grouping. Parent
 * levels are reached in two ways: chained inner self-joins over father_code (buildParentJoins), or
 * IN sub-queries nested one depth at a time (fully qualified search). The standard-activity query
 * has its own shape: it aggregates worklog data per "StdAct" row. The class keeps no state.
 */
package com.selvovo.connector.planview.search;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.connector.planview.search.PlanviewSearchFields.FORMATTED_ID;
import static com.selvovo.connector.planview.search.PlanviewSearchFields.PROJECT;
import static com.selvovo.connector.planview.search.PlanviewSearchFields.SINCE;
import static com.selvovo.connector.planview.search.PlanviewSearchFields.TYPE;
import static com.selvovo.connector.planview.sql.PlanviewSqlJoinType.INNER;
import static com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection.DESC;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.eq;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.greaterOrEqual;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.in;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.join;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.or;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.orderByColumn;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.select;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.subQuery;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.table;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.calculate;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.column;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.number;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.string;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.options.PlanviewListSearchSinceOptionsOperation;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSearchArtifactQueries extends PlanviewQueryBuilder {

	/**
	 * Dispatches on the search type and throws IllegalArgumentException for any type that no
	 * branch handles. The fully qualified check runs only after the four fixed types fail to
	 * match. primaryPlanningLevel is the depth that requested levels are measured from in
	 * getLevelSpan.
	 */
	static PlanviewSqlQueryBuilder createQuery(SearchDefinition searchDefinition, int primaryPlanningLevel) {
		SearchType searchType = searchDefinition.getSearchType();
		if (searchType.equals(PlanviewListSearchTypesOperation.SEARCH_TYPE_COLLECTION)) {
			return createTypeQuery(searchDefinition, primaryPlanningLevel);
		} else if (searchType.equals(PlanviewListSearchTypesOperation.SEARCH_TYPE_PROJECT)) {
			return createProjectQuery(searchDefinition, primaryPlanningLevel);
		} else if (searchType.equals(PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID)) {
			return createFormattedIdQuery(searchDefinition);
		} else if (searchType.equals(PlanviewListSearchTypesOperation.SEARCH_TYPE_RECENTLY_MODIFIED)) {
			return createRecentlyModifiedQuery(searchDefinition, primaryPlanningLevel);
		} else if (PlanviewFullyQualifiedSearchDefinitionOperation.handlesSearchType(searchType)) {
			return createFullyQualifiedSearchQuery(searchDefinition, primaryPlanningLevel);
		} else {
			throw new IllegalArgumentException(MessageFormat.format("Unknown search type {0}", searchType));
		}

	}

	/**
	 * Selects rows at the targeted depth whose description equals that depth's field text and
	 * whose father lies in the nested sub-query chain. Example: ppl 2 and target depth 4 give
	 * depth-2 matches, then depth-3 children of those matches, and then this query's depth-4
	 * children.
	 */
	private static PlanviewSqlQueryBuilder createFullyQualifiedSearchQuery(SearchDefinition searchDefinition, int ppl) {

		SearchType searchType = searchDefinition.getSearchType();
		int targetedTypeDepth = PlanviewFullyQualifiedSearchDefinitionOperation.getTargetedTypeDepth(searchType);

		PlanviewSqlSubQuery subQuery = buildNestedFullyQualifiedSearchConditions(ppl, targetedTypeDepth,
				searchDefinition);

		PlanviewSqlQueryBuilder query = getBaseQuery()
				.where(eq("s.depth", number(targetedTypeDepth)))
				.where(eq("s.description", string(getFieldText(searchDefinition, targetedTypeDepth))))
				.where(in("s.father_code", subQuery));

		buildGroupAndOrder(query);
		return query;
	}

	/**
	 * The innermost query matches innerLevel rows by description or by work ID. Each loop pass
	 * wraps the previous query as the father_code sub-query of the next depth. The loop stops
	 * before outerLevel because the caller adds that depth. If outerLevel is at most innerLevel +
	 * 1, only the innermost query is returned.
	 */
	private static PlanviewSqlSubQuery buildNestedFullyQualifiedSearchConditions(int innerLevel, int outerLevel,
			SearchDefinition searchDefinition) {

		// inner:
		PlanviewSqlQueryCondition equalsDescription = eq("s.description", string(getFieldText(searchDefinition,
				innerLevel)));
		// Also accepts a structure whose code is the planning_code of a PLANNING_ENTITY whose
		// short_name equals the same text. This lets the top level match on either description or
		// short name.
		PlanviewSqlQueryCondition matchesWorkId = in("s.structure_code", subQuery(select("planning_code").from(
				table("PLANNING_ENTITY")).where(eq("short_name", string(getFieldText(searchDefinition, innerLevel))))));

		PlanviewSqlQueryBuilder query = select("s.structure_code").from(table("structure", "s")).where(
				eq("s.depth", number(innerLevel))).where(or(equalsDescription, matchesWorkId));

		for (int depth = innerLevel + 1; depth < outerLevel; ++depth) {
			query = select("s.structure_code").from(table("structure", "s"))
					.where(eq("s.depth", number(depth)))
					.where(eq("s.description", string(getFieldText(searchDefinition, depth))))
					.where(in("s.father_code", subQuery(query)));
		}

		return subQuery(query);
	}

	/**
	 * Reads the attribute whose field identity is "depth.<n>", for example "depth.3". checkNotNull
	 * throws NullPointerException if the schema lacks that field, and the cast requires the value
	 * to be a String.
	 */
	private static String getFieldText(SearchDefinition searchDefinition, int depth) {
		Field<?> field = checkNotNull(searchDefinition.getSchema().getFieldByIdentity("depth." + depth));
		return (String) searchDefinition.getAttributeChecked(field);
	}

	/**
	 * The project's id becomes the parent key. The TYPE id is parsed as the requested depth, so a
	 * non-numeric id throws NumberFormatException.
	 */
	private static PlanviewSqlQueryBuilder createProjectQuery(SearchDefinition searchDefinition, int planningLevel) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(PROJECT);
		String parentKey = project.getId();
		int requestedLevel = Integer.parseInt(searchDefinition.getAttributeChecked(TYPE).getId());

		return buildProjectQuery(parentKey, requestedLevel, getLevelSpan(requestedLevel, planningLevel));
	}

	/**
	 * Returns every "$Plan" row at the requested depth, with parent joins added but no parent
	 * restriction.
	 */
	private static PlanviewSqlQueryBuilder createTypeQuery(SearchDefinition searchDefinition, int planningLevel) {
		int requestedLevel = Integer.parseInt(searchDefinition.getAttributeChecked(TYPE).getId());

		return buildTypeQuery(requestedLevel, getLevelSpan(requestedLevel, planningLevel));
	}

	/**
	 * Without a search expression there is no parent key, so the query is not restricted to a
	 * project.
	 */
	static PlanviewSqlQueryBuilder createQueryLanguageProjectQuery(SearchDefinition searchDefinition,
			int primaryPlanningLevel) {
		return createQueryLanguageProjectQuery(searchDefinition, primaryPlanningLevel, null);

	}

	/**
	 * A parent key is taken only when the expression itself is a project EQUALS condition. Any
	 * other expression leaves the query unrestricted by project.
	 */
	static PlanviewSqlQueryBuilder createQueryLanguageProjectQuery(SearchDefinition searchDefinition,
			int primaryPlanningLevel, @Nullable SearchExpression searchExpression) {
		int requestedLevel = Integer.parseInt(searchDefinition.getAttributeChecked(TYPE).getId());
		String parentKey = searchExpression == null ? null : getProjectParentKeyIfPresent(searchExpression);

		return buildQueryLanguageQuery(parentKey, requestedLevel, getLevelSpan(requestedLevel, primaryPlanningLevel));
	}

	/**
	 * Number of levels between the requested depth and the primary planning level. Example:
	 * requested 5 and primary 3 give 2, which means two parent joins. A result of zero or less
	 * adds no joins.
	 */
	private static int getLevelSpan(int requestedLevel, int primaryPlanningLevel) {
		return requestedLevel - primaryPlanningLevel;
	}

	/**
	 * @return the key of the planview entity referenced by a project equals condition, or {@code null}
	 */
	@Nullable
	private static String getProjectParentKeyIfPresent(SearchExpression searchExpression) {
		// Only a single attribute condition is inspected, so any other expression type returns
		// null.
		if (searchExpression instanceof AttributeCondition) {
			AttributeCondition condition = (AttributeCondition) searchExpression;
			FieldTemplate<?> fieldTemplate = condition.getField().getFieldTemplate();
			if (fieldTemplate != null && fieldTemplate.equals(PlanviewFieldTemplates.PROJECT)
					&& condition.getOperator().equals(ConditionOperator.EQUALS)) {
				// The condition's value is cast to ContainerLink. Its target must be non-null, or
				// checkNotNull throws.
				ContainerLink linkValue = (ContainerLink) ((AttributeCondition) searchExpression).getValue();
				ArtifactHandle linkTarget = checkNotNull(linkValue.getTarget());
				return linkTarget.getAttribute(PlanviewFieldTemplates.KEY);
			}
		}

		return null;
	}

	/**
	 * Grouping and ordering are applied before the joins and conditions are added to the same
	 * builder.
	 */
	private static PlanviewSqlQueryBuilder buildProjectQuery(@Nullable String parentKey, int requestedLevel,
			int levelSpan) {
		PlanviewSqlQueryBuilder queryBuilder = getBaseQuery();
		buildGroupAndOrder(queryBuilder);
		addCommonProjectAndQueryLanguageSql(parentKey, requestedLevel, levelSpan, queryBuilder);
		return queryBuilder;
	}

	/**
	 * Uses the plain structure-code select with no grouping or ordering, unlike buildProjectQuery.
	 */
	private static PlanviewSqlQueryBuilder buildQueryLanguageQuery(@Nullable String parentKey, int requestedLevel,
			int levelSpan) {
		PlanviewSqlQueryBuilder queryBuilder = buildSimpleSelect();
		addCommonProjectAndQueryLanguageSql(parentKey, requestedLevel, levelSpan, queryBuilder);
		return queryBuilder;
	}

	/**
	 * The joins must be added before addParentKey, because it refers to the "s<levelSpan>" alias
	 * those joins create.
	 */
	private static void addCommonProjectAndQueryLanguageSql(@Nullable String parentKey, int requestedLevel,
			int levelSpan, PlanviewSqlQueryBuilder queryBuilder) {
		buildParentJoins(queryBuilder, levelSpan);
		addDepthAndStructureName(queryBuilder, requestedLevel);
		if (parentKey != null) {
			addParentKey(parentKey, levelSpan, queryBuilder);
		}
	}

	private static PlanviewSqlQueryBuilder buildTypeQuery(int requestedLevel, int levelSpan) {
		PlanviewSqlQueryBuilder queryBuilder = getBaseQuery();
		buildGroupAndOrder(queryBuilder);
		buildParentJoins(queryBuilder, levelSpan);
		addDepthAndStructureName(queryBuilder, requestedLevel);
		return queryBuilder;
	}

	/**
	 * Restricts results to rows at the requested depth whose structure_name is "$Plan".
	 */
	private static void addDepthAndStructureName(PlanviewSqlQueryBuilder queryBuilder, int requestedLevel) {
		queryBuilder.where(eq("s.depth", number(requestedLevel)));
		queryBuilder.where(eq("s.structure_name", string("$Plan")));
	}

	/**
	 * Example: with levelSpan 2 the condition compares "s2.structure_code" with the converted
	 * parent key, so the project sits two levels above the result row.
	 */
	private static void addParentKey(String parentKey, int levelSpan, PlanviewSqlQueryBuilder queryBuilder) {
		// With levelSpan 0, the base table alias "s" is used, since buildParentJoins creates no
		// "s0" alias.
		String alias = levelSpan == 0 ? "s" : "s" + levelSpan;
		queryBuilder.where(eq(alias + ".structure_code", string(PlanviewKeys.toCode(parentKey))));
	}

	private static PlanviewSqlQueryBuilder buildSimpleSelect() {
		return select("s.structure_code").from(table("structure", "s"));
	}

	/**
	 * Example for levelSpan 2: s1 is joined on s1.structure_code = s.father_code, then s2 on
	 * s2.structure_code = s1.father_code. The first hop uses the base alias "s" because current is
	 * empty when i is 0.
	 */
	private static void buildParentJoins(PlanviewSqlQueryBuilder queryBuilder, int levelSpan) {
		for (int i = 0; i < levelSpan; i++) {
			String current = i == 0 ? "" : String.valueOf(i);
			String parent = String.valueOf(i + 1);
			queryBuilder.join(join(INNER, table("structure", "s" + parent), eq("s" + parent + ".structure_code",
					column("s" + current + ".father_code"))));
		}
	}

	/**
	 * The formatted ID is compared directly with structure_code, with no key conversion.
	 */
	private static PlanviewSqlQueryBuilder createFormattedIdQuery(SearchDefinition searchDefinition) {
		String structureCode = searchDefinition.getAttributeChecked(FORMATTED_ID);

		PlanviewSqlQueryBuilder queryBuilder = getBaseQuery();
		queryBuilder.where(eq("s.structure_code", string(structureCode)));

		buildGroupAndOrder(queryBuilder);
		return queryBuilder;
	}

	/**
	 * Builds on the project query, so PROJECT and TYPE must also be set. It then keeps rows
	 * updated within the day offset; an offset of 7 gives "[NOW] -7".
	 */
	private static PlanviewSqlQueryBuilder createRecentlyModifiedQuery(SearchDefinition searchDefinition,
			int planningLevel) {
		ValueWithLabel fieldValue = searchDefinition.getAttributeChecked(SINCE);
		int modifiedSince = PlanviewListSearchSinceOptionsOperation.getDayOffset(fieldValue);

		PlanviewSqlQueryBuilder queryBuilder = createProjectQuery(searchDefinition, planningLevel);
		queryBuilder.where(greaterOrEqual("s.last_updated_on", calculate("[NOW] -" + modifiedSince)));

		return queryBuilder;
	}

	/**
	 * groupBy returns the builder, and the search ordering is applied to that returned builder.
	 */
	private static void buildGroupAndOrder(PlanviewSqlQueryBuilder queryBuilder) {
		applySearchOrdering(queryBuilder.groupBy(getBaseGroupByFields()));
	}

	/**
	 * Selects "StdAct" rows whose detailed flag is "N", joined with worklog data and grouped per
	 * activity so that MAX and COUNT are computed per row, newest first. Search types other than
	 * formatted ID return all such activities.
	 */
	static PlanviewSqlQueryBuilder createStandardActivitySearchQuery(SearchDefinition searchDefinition) {
		ImmutableList<String> groupByColumns = getGroupByColumns();
		ImmutableList<String> selectColumns = getSelectColumns(groupByColumns);

		PlanviewSqlQueryBuilder queryBuilder = select(selectColumns)
				.from(table("structure", "s"))
				.where(eq("s.structure_name", string("StdAct")))
				.where(eq("s.detailed", string("N")));

		updateQueryForFormattedIdSearch(searchDefinition, queryBuilder);

		queryBuilder.join(createWorklogJoin()).groupBy(groupByColumns)
				.orderBy(orderByColumn("s.last_updated_on", DESC));

		return queryBuilder;
	}

	private static ImmutableList<String> getGroupByColumns() {
		return ImmutableList.of("s.structure_code", "s.detailed", "s.description", "s.last_updated_on");
	}

	/**
	 * Selects the group-by columns followed by two aggregates. Reusing the same list keeps every
	 * non-aggregated selected column in GROUP BY.
	 */
	private static ImmutableList<String> getSelectColumns(ImmutableList<String> groupByColumns) {
		return ImmutableList.<String> builder().addAll(groupByColumns).add("MAX(tr.last_updated_on) AS worklog_modified")
				.add("COUNT(tr.activity_code) AS worklog_count").build();
	}

	/**
	 * Adds the structure_code filter only for formatted-ID searches; any other type leaves the
	 * builder unchanged.
	 */
	private static void updateQueryForFormattedIdSearch(SearchDefinition searchDefinition,
			PlanviewSqlQueryBuilder queryBuilder) {
		if (PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID.equals(searchDefinition.getSearchType())) {
			String id = searchDefinition.getAttributeChecked(FORMATTED_ID);
			queryBuilder.where(eq("s.structure_code", string(id)));
		}
	}

	private PlanviewSearchArtifactQueries() {

	}

}
