/*
 * Converts "TextBoxNumeric" and "NumericWithDecimals" fields into numeric schema fields, except
 * any field whose caption is "Id". Names in a fixed list become read-only long counters.
 * "PctComplete" becomes a volatile long from 0 to 100, and "OriginalId" a non-negative long. All
 * other fields become doubles whose digits and range depend on the field type, and for decimal
 * fields on a repository-state flag.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRetrieveRepositoryStateOperation;

public class QaCompleteNumericFieldConverter extends QaCompleteFieldConverter {

	private static final String TEXT_BOX_NUMERIC = "TextBoxNumeric";
	private static final String NUMERIC_WITH_DECIMALS = "NumericWithDecimals";

	private static final ImmutableList<String> STANDARD_READ_ONLY_FIELD_IDS = ImmutableList.of("ImportId", "Version",
			"IterationCnt", "NbrEscalations", "NbrFiles", "NbrLinkedBugs", "NbrLinkedContacts",
			"NbrLinkedFunctionalSpecs", "NbrLinkedProjectTasks", "NbrLinkedReleases", "NbrLinkedTestConfigurations",
			"NbrLinkedTests", "NbrLinkedTestSchedules", "NbrLinkedTestSets", "NbrNotes");

	@Override
	protected boolean canConvert(QaCompleteField field) {
		// A caption of exactly "Id" is excluded, so such a field is left to the converters after
		// this one in the base class's order, or rejected if none of them accepts it.
		return (TEXT_BOX_NUMERIC.equals(field.getFieldType()) || NUMERIC_WITH_DECIMALS.equals(field.getFieldType())) && !"Id".equals(field.getCaption());
	}

	@Override
	protected FieldBuilder<?,?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState, String artifactTypeId) {
		// Read-only counters are checked before the special names, so a listed name always gets a
		// plain read-only long.
		if (STANDARD_READ_ONLY_FIELD_IDS.contains(field.getName())) {
			return Fields.newLongField().readOnly();
		}
		if ("PctComplete".equals(field.getName())) {
			return handlePercentCompleteField();
		}
		if ("OriginalId".equals(field.getName())) {
			return handleOriginalIdField();
		}
		DoubleFieldBuilder result = Fields.newDoubleField();

		if (TEXT_BOX_NUMERIC.equals(field.getFieldType())) {
			// Up to three decimal places between 0.0 and 999999.9; for example 1234.567 fits, but
			// 1234.5678 has too many digits.
			result.maxFractionalDigits(3);
			result.minValue(0.0).maxValue(999999.9);
		} else if (NUMERIC_WITH_DECIMALS.equals(field.getFieldType())) {
			setNumericWithDecimalsConstraints(result, repositoryState);
		}
		
		// Of the double fields, only "EstHrsRemaining" is volatile, whichever of the two numeric
		// types it has.
		if (isFieldVolatile(field)) {
		    result.volatility(Volatility.VOLATILE);
		}
		
		return result;
	}

    private FieldBuilder<?, ?> handlePercentCompleteField() {
	LongFieldBuilder result = Fields.newLongField();
	return result.maxValue(100L).minValue(0L).volatility(Volatility.VOLATILE);
    }

    private FieldBuilder<?, ?> handleOriginalIdField() {
	LongFieldBuilder result = Fields.newLongField();
	// Integer.MAX_VALUE is widened to a long, so the range is 0 to 2147483647.
	return result.maxValue(Integer.MAX_VALUE).minValue(0L);
    }

	private void setNumericWithDecimalsConstraints(DoubleFieldBuilder result, RepositoryState repositoryState) {
		result.maxFractionalDigits(10);
		// When the repository-state flag AFTER_V11_9 is true, the range is -9999999.9 to
		// 99999999.9; ten decimal places are allowed either way.
		if (repositoryState.get(QaCompleteRetrieveRepositoryStateOperation.AFTER_V11_9)) {
			result.minValue(-9999999.9).maxValue(99999999.9);
		} else {
			// -Integer.MAX_VALUE is -2147483647, not Integer.MIN_VALUE, so the bounds are
			// symmetric.
			result.minValue(-Integer.MAX_VALUE).maxValue(Integer.MAX_VALUE);
		}
	}

	private boolean isFieldVolatile(QaCompleteField field) {
	    return "EstHrsRemaining".equals(field.getName());
	}

}
