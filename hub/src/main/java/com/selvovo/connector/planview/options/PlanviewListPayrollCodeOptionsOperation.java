/*
 * Builds the option list for a payroll code field from the Planview structure table. listOptions
 * builds a query with createQuery and adds an ascending place order. It runs the query through a
 * PlanviewSoapQueryProcessor that wraps the injected SOAP client, then hands the rows to
 * createOptions, which turns each row into a key and a label. The client must be injected before
 * listOptions runs.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewListPayrollCodeOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient client;

	/**
	 * Column names double as the keys read back from each result row, so the select list and
	 * createOptions stay in step.
	 */
	private static final String STRUCTURE_CODE = "structure_code";

	private static final String DESCRIPTION = "description";

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		PlanviewSqlQueryBuilder queryBuilder = createQuery();
		PlanviewSqlQueryResult queryResult = queryBuilder
				.orderBy(PlanviewSqlQueries.orderByColumn("place", PlanviewSqlOrderDirection.ASC))
				.process(new PlanviewSoapQueryProcessor(client));
		return createOptions(queryResult);
	}

	private PlanviewSqlQueryBuilder createQuery() {
		// Keeps only rows whose structure_name is $Payroll and whose depth is above 1, so a row at
		// depth 1 is left out and one at depth 2 is kept.
		return PlanviewSqlQueries.select(STRUCTURE_CODE, DESCRIPTION)
				.from(PlanviewSqlQueries.table("structure"))
				.where(PlanviewSqlQueries.eq("structure_name", PlanviewSqlQueryFunctions.string("$Payroll")))
				.where(PlanviewSqlQueries.greater("depth", PlanviewSqlQueryFunctions.number(1)));
	}

	private List<ValueWithLabel> createOptions(PlanviewSqlQueryResult queryResult) {
		List<ValueWithLabel> options = new ArrayList<>();
		List<Map<String, Object>> rows = queryResult.getRows();
		for (Map<String, Object> row : rows) {
			// The cast needs the code column to come back as a String or null; any other type
			// throws ClassCastException.
			String key = PlanviewKeys.toPayrollCodeKey(((String) row.get(STRUCTURE_CODE)));
			String description = PlanviewQueries.toStringOrEmpty(row.get(DESCRIPTION));
			options.add(ValueWithLabel.create(key, description));
		}
		return options;
	}

	/**
	 * No comparator is applied here, so the query's ascending place order is the only ordering
	 * this code sets.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
