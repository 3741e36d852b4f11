/*
 * Base for options operations that list Planview structure records as parent choices. Subclasses
 * return the query from createQuery() and can build it with createQuery(depth), which selects code
 * and description from the $Plan structure at one depth. listOptions adds an ascending order on
 * place, runs the query over SOAP with the injected client, and turns each row into an option
 * keyed by a task key. getOptionsOrdering returns none, so the options are not re-sorted by label.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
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

/**
 * Support Listing of structure records, ordered by place, as parent options.
 */

public abstract class PlanviewAbstractListParentOptionsOperation extends ListFieldOptionsOperation {
	/**
	 * Used both in the select list and when reading rows back, so the two uses always name the
	 * same column.
	 */
	protected static final String STRUCTURE_CODE = "structure_code";

	@Inject
	protected SoapClient client;

	@Inject
	protected RepositoryStateProvider stateProvider;
	/**
	 * Read into each option's label.
	 */
	protected static final String DESCRIPTION = "description";

	/**
	 * listOptions appends an ordering on place to whatever query this returns.
	 */
	protected abstract PlanviewSqlQueryBuilder createQuery();

	@Override
	@Nullable
	public List<ValueWithLabel> listOptions(final Field<?> field) {

		PlanviewSqlQueryBuilder customQueryBuilder = createQuery();
		// The ascending place order here, together with OptionsOrdering.none(), is what sets the
		// order of the option list.
		PlanviewSqlQueryResult customResult = customQueryBuilder.orderBy(
				PlanviewSqlQueries.orderByColumn("place", PlanviewSqlOrderDirection.ASC)).process(
				new PlanviewSoapQueryProcessor(client));
		return createOptions(customResult);
	}

	/**
	 * Builds one option per row, in row order. structure_code is cast to String, so a non-string
	 * value in that column throws ClassCastException.
	 */
	private List<ValueWithLabel> createOptions(final PlanviewSqlQueryResult customResult) {
		List<ValueWithLabel> options = new ArrayList<ValueWithLabel>();
		List<Map<String, Object>> customRows = customResult.getRows();
		for (Map<String, Object> customRow : customRows) {
			// The option value is the task key built from the code, not the raw code.
			String key = PlanviewKeys.toTaskKey((String) customRow.get(STRUCTURE_CODE));
			String label = PlanviewQueries.toStringOrEmpty(customRow.get(DESCRIPTION));
			options.add(ValueWithLabel.create(key, label));
		}
		return options;
	}

	/**
	 * Restricts rows to the $Plan structure at exactly the given depth; for example, depth 2
	 * yields only rows whose depth column equals 2.
	 */
	protected PlanviewSqlQueryBuilder createQuery(int depth) {
		return PlanviewSqlQueries.select(STRUCTURE_CODE, DESCRIPTION).from(PlanviewSqlQueries.table("structure"))
				.where(PlanviewSqlQueries.eq("structure_name", PlanviewSqlQueryFunctions.string("$Plan")))
				.where(PlanviewSqlQueries.eq("depth", PlanviewSqlQueryFunctions.number(depth)));
	}

	/**
	 * none() keeps the place order from the query instead of sorting by label.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
		return OptionsOrdering.none();
	}

}
