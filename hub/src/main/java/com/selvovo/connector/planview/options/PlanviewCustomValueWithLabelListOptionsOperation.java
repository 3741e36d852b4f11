/*
 * Lists the options of a custom field by querying Planview's structure table. The field's custom
 * id, with its prefix removed, names the structure to read. Each result row is wrapped in
 * OptionsRow and becomes an option whose value is the structure code and whose label is the
 * description. Options are then ordered by label.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewCustomValueWithLabelListOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient client;

	/**
	 * Adapter from one query row to an option. Columns are looked up by the enum constant names,
	 * so each constant must spell its table column exactly.
	 */
	static class OptionsRow implements ValueWithLabels.ToValueWithLabel {
		/**
		 * Lists every column the query uses; only two are selected, and the rest appear only in
		 * where conditions.
		 */
		enum OptionsColumns {
			structure_code, structure_name, father_code, description, user_flag, detailed;
			/**
			 * The returned pair must cover every column toValueWithLabel reads, namely
			 * structure_code and description.
			 */
			static List<String> getSelectColumns() {
				// omit structure_name entry same value for every row.
				return Arrays.asList(new String[] { OptionsColumns.structure_code.name(),
						OptionsColumns.description.name() });
			}
		}

		private final Map<String, Object> row;

		private OptionsRow(final Map<String, Object> row) {
			this.row = row;
		}

		@Override
		public ValueWithLabel toValueWithLabel() {
			// The value is the raw structure code, unlike the parent options operation, which
			// converts codes to task keys.
			return ValueWithLabel.create(PlanviewQueries.toString(row.get(OptionsColumns.structure_code.name())),
					PlanviewQueries.toString(row.get(OptionsColumns.description.name())));
		}
	}

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(final Field<?> field) {
		// Rows are mapped in the order returned; this method applies no ordering of its own.
		PlanviewSqlQueryResult customResult = createQuery(field).process(new PlanviewSoapQueryProcessor(client));

		// Map Rows to OptionsRow method reference to OptionsRow::toValueWithLabel
		return customResult.getRows().stream().map(OptionsRow::new).map(OptionsRow::toValueWithLabel)
				.collect(Collectors.toList());
	}

	/**
	 * Each where call adds one condition. The user_flag test uses or with isNull, so rows with no
	 * flag are kept along with rows flagged N. detailed has no such null allowance, so under SQL
	 * comparison rules a row with a null detailed value fails the equality and is dropped. The
	 * same rules drop rows whose code or description is null in the not-equal tests.
	 */
	private PlanviewSqlQueryBuilder createQuery(final Field<?> field) {

		// Non-empty, non-user, non-detailed entries of the field's structure, excluding the root
		return PlanviewSqlQueries
				.select(OptionsRow.OptionsColumns.getSelectColumns())
				.from(PlanviewSqlQueries.table("structure"))
				.where(PlanviewSqlQueries.eq(OptionsRow.OptionsColumns.structure_name.name(),
						PlanviewSqlQueryFunctions.string(getAttributeIdentifier(field))))
				.where(PlanviewSqlQueries.notEq(OptionsRow.OptionsColumns.structure_code.name(),
						PlanviewSqlQueryFunctions.string("")))
				.where(PlanviewSqlQueries.notEq(OptionsRow.OptionsColumns.description.name(),
						PlanviewSqlQueryFunctions.string("")))
				.where(PlanviewSqlQueries.or(
						PlanviewSqlQueries.isNull(OptionsRow.OptionsColumns.user_flag.name()),
						PlanviewSqlQueries.eq(OptionsRow.OptionsColumns.user_flag.name(),
								PlanviewSqlQueryFunctions.string("N"))))
				.where(PlanviewSqlQueries.eq(OptionsRow.OptionsColumns.detailed.name(),
						PlanviewSqlQueryFunctions.string("N")))
				.where(PlanviewSqlQueries.notEq(OptionsRow.OptionsColumns.father_code.name(),
						PlanviewSqlQueryFunctions.string("$ROOT")));

	}

	/**
	 * Strips the custom-field prefix from the field id; the remainder must equal a structure_name
	 * in Planview for any options to come back.
	 */
	private String getAttributeIdentifier(final Field<?> field) {
		return PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(field);
	}

	/**
	 * Sorts options by label, because the query has no orderBy.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
