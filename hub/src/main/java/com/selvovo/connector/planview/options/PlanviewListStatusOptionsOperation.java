/*
 * Lists status codes for plans by joining Planview structures to status rules and keeping those
 * whose rule entity type is $Plan. The query runs through a PlanviewSoapQueryProcessor over the
 * injected client. createStatusTypes then turns each row into an option of code and description,
 * and the result is sorted by label.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlJoin;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewListStatusOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Column names carry the st and r table aliases set in listOptions and createStatusRuleJoin,
	 * and they must match both those aliases and the keys of each result row.
	 */
	private static final String DESCRIPTION = "st.description";
	private static final String ENTITY_TYPE = "r.entity_type";
	private static final String PLAN = "$Plan";
	private static final String STATUS_CODE = "r.status_code";
	private static final String STRUCTURE_CODE = "st.structure_code";

	@Inject
	private SoapClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Grouping on both selected columns collapses the repeats that arise when one structure
		// matches several status rules.
		PlanviewSqlQueryResult queryResult = PlanviewSqlQueries.select(STRUCTURE_CODE, DESCRIPTION)
				.from(PlanviewSqlQueries.table("structure", "st"))
				.join(createStatusRuleJoin())
				.where(PlanviewSqlQueries.eq(ENTITY_TYPE, PlanviewSqlQueryFunctions.string(PLAN)))
				.groupBy(PlanviewSqlQueries.group(STRUCTURE_CODE))
				.groupBy(PlanviewSqlQueries.group(DESCRIPTION))
				.process(new PlanviewSoapQueryProcessor(client));
		return createStatusTypes(queryResult);
	}

	private PlanviewSqlJoin createStatusRuleJoin() {
		return PlanviewSqlQueries.join(PlanviewSqlJoinType.LEFT,
				PlanviewSqlQueries.table("status_rule", "r"),
				PlanviewSqlQueries.eq(STRUCTURE_CODE, PlanviewSqlQueryFunctions.column(STATUS_CODE)));
	}

	private List<ValueWithLabel> createStatusTypes(PlanviewSqlQueryResult result) {
		return result.getRows().stream()
				.map(row -> ValueWithLabel.create(String.valueOf(row.get(STRUCTURE_CODE)),
						String.valueOf(row.get(DESCRIPTION))))
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
