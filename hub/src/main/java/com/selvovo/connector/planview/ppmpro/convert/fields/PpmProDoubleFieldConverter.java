/*
 * Builds decimal fields for attributes of type 6, 52, 31, 35 or 41. Total digits are limited to
 * the attribute's declared length, and the budget, hours-to-complete and percent-complete methods
 * are made read-only. The base converter then adds identity, label and the common flags.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

public class PpmProDoubleFieldConverter extends PpmProFieldConverter {
	private static final String TASK_HOURS_TO_COMP_METHOD = "HTC";
	private static final String REVENUE_BUDGET_METHOD = "budgetRevenue";
	private static final String HOURS_BUDGET_METHOD = "budgetHours";
	private static final String COST_BUDGET_METHOD = "budgetCost";
	private static final String PERCENT_COMPLETE_METHOD = "percentComplete";
	private static final String MANUAL_PERCENT_COMPLETE_METHOD = "manualPercentComplete";

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
		DoubleFieldBuilder fieldBuilder = Fields.newDoubleField();

		// Integer.parseInt throws NumberFormatException if the length is null or not numeric,
		// which stops conversion of this attribute.
		int fieldLength = Integer.parseInt(entityField.getFieldLength());
		String entityFieldMethod = entityField.getMethod();

		// A length of 0 or less leaves the digit count unbounded; a length of 8 allows at most 8
		// total digits.
		if (fieldLength > 0) {
			fieldBuilder.maxTotalDigits(fieldLength);
		}

		// These read-only flags add to the base converter's, which still applies when the
		// attribute reports itself read-only.
		if (HOURS_BUDGET_METHOD.equals(entityFieldMethod) || COST_BUDGET_METHOD.equals(entityFieldMethod)
				|| TASK_HOURS_TO_COMP_METHOD.equals(entityFieldMethod)
				|| REVENUE_BUDGET_METHOD.equals(entityFieldMethod)
				|| PERCENT_COMPLETE_METHOD.equals(entityFieldMethod)
				|| MANUAL_PERCENT_COMPLETE_METHOD.equals(entityFieldMethod)) {
			fieldBuilder.readOnly();
		}

		return fieldBuilder;
	}

	@Override
	protected boolean canConvert(PpmProObjectMethod entityField) {
		String fieldTypeId = entityField.getFieldTypeId();
		return "6".equals(fieldTypeId)
				|| "52".equals(fieldTypeId)
				|| "31".equals(fieldTypeId)
				|| "35".equals(fieldTypeId)
				|| "41".equals(fieldTypeId);
	}

}
