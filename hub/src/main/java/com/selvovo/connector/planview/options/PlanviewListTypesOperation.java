/*
 * Lists type options from the $Plan structure levels whose number is at least the primary planning
 * level, in ascending level order. listOptions runs the query through a PlanviewSoapQueryProcessor
 * over the injected client. createTypes maps each row through getType and appends the standard
 * activity type last. getType tags the level equal to the primary planning level as a container
 * type. Both injected fields must be set before listOptions runs.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.schema.PlanviewStandardActivitySchema;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewListTypesOperation extends ListFieldOptionsOperation {

	private static final String NAME = "name";
	private static final String LEVEL_NUM = "level_num";

	@Inject
	private SoapClient client;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		PlanviewSqlQueryResult queryResult = PlanviewSqlQueries.select(LEVEL_NUM, NAME)
				.from(PlanviewSqlQueries.table("structure_level"))
				.where(PlanviewSqlQueries.eq("structure_name", PlanviewSqlQueryFunctions.string("$Plan")))
				.where(PlanviewSqlQueries.greaterOrEqual(LEVEL_NUM,
						PlanviewSqlQueryFunctions.number(PlanviewRepositoryStateProvider
								.getPrimaryPlanningLevel(stateProvider))))
				.orderBy(PlanviewSqlQueries.orderByColumn(LEVEL_NUM, PlanviewSqlOrderDirection.ASC))
				.process(new PlanviewSoapQueryProcessor(client));
		return createTypes(queryResult);
	}

	private List<ValueWithLabel> createTypes(PlanviewSqlQueryResult queryResult) {
		List<ValueWithLabel> types = new ArrayList<>();
		List<Map<String, Object>> rows = queryResult.getRows();
		for (Map<String, Object> row : rows) {
			// With a primary level of 3 and rows 3, 4 and 5, level 3 gets the container tag and
			// the standard activity follows level 5.
			types.add(getType(row));
		}
		types.add(PlanviewStandardActivitySchema.STANDARD_ACTIVITY);
		return types;
	}

	private ValueWithLabel getType(Map<String, Object> row) {
		// String.valueOf makes the id text whatever number type the column returns; a missing
		// level gives the text null.
		String levelNum = String.valueOf(row.get(LEVEL_NUM));
		ValueWithLabelBuilder builder = createValueWithLabelBuilderForType(row, levelNum);
		if (isPplType(levelNum)) {
			builder.tag(StandardOptionTags.CONTAINER_TYPE);
		}
		return builder.create();
	}

	/**
	 * Falls back to the level number as the label when the name column is null; a name that is not
	 * a String throws ClassCastException.
	 */
	ValueWithLabelBuilder createValueWithLabelBuilderForType(Map<String, Object> row, String levelNum) {
		return ValueWithLabel.builder()
				.id(levelNum)
				.label(Optional.ofNullable((String) row.get(NAME)).orElse(levelNum));
	}

	/**
	 * Integer.valueOf throws NumberFormatException when the level text is not a plain integer,
	 * such as the text null.
	 */
	private boolean isPplType(String levelNum) {
		return Integer.valueOf(levelNum)
				.equals(PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
