/*
 * Turns a single condition on a boolean field into a query fragment. The field name is localized,
 * and the validator checks the operator and returns the repository's operator text. An equality
 * condition becomes a comparison with true or false. Emptiness tests are delegated to the common
 * builder.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;

import java.text.MessageFormat;

class IntegrityBooleanQueryBuilder implements IntegrityLogicalExpressionQueryCreator {

	private final IntegrityQueryLanguageValidator queryLanguageValidator;

	private final IntegrityCommonQueryBuilder commonQueryBuilder;

	IntegrityBooleanQueryBuilder(RepositoryState repositoryState) {
		this(new IntegrityQueryLanguageValidator(), new IntegrityCommonQueryBuilder(repositoryState));
	}

	@VisibleForTesting
	IntegrityBooleanQueryBuilder(IntegrityQueryLanguageValidator queryLanguageValidator,
			IntegrityCommonQueryBuilder commonQueryBuilder) {
		this.queryLanguageValidator = queryLanguageValidator;
		this.commonQueryBuilder = commonQueryBuilder;
	}

	@Override
	public String createQuery(AttributeCondition attributeCondition) {

		// A field without a localized name fails here with NullPointerException, and the message
		// carries the field's label.
		String localizedFieldName = Preconditions.checkNotNull(
				IntegrityLocalizedFieldNames.localizedNameFor(attributeCondition.getField()),
				MessageFormat.format("Field {0} missing localized name in query search", attributeCondition.getField()
						.getLabel()));
		ConditionOperator operator = attributeCondition.getOperator();

		// The validator both rejects operators that the boolean type does not allow and supplies
		// the operator text that goes between key and value.
		String repositoryOperator = queryLanguageValidator.validateQueryLanguageRequirements(
				IntegrityQueryLanguageSimpleFieldTypes.BOOLEAN, operator);

		String returnValue;
		switch (operator) {
		case EQUALS:
			boolean booleanValue = getValueFromCondition(attributeCondition);
			String fieldKey = commonQueryBuilder.createFieldKey(localizedFieldName);
			// No spaces are added, so any spacing comes from the operator text. With name X,
			// operator text "=" and true, the result is (field[X]=true).
			returnValue = MessageFormat
					.format("({0}{1}{2})", fieldKey, repositoryOperator, booleanValue);
			break;
		case EMPTY:
		case NOT_EMPTY:
			returnValue = commonQueryBuilder.createQueryForEmptinessOperators(localizedFieldName, operator,
					repositoryOperator);
			break;
		default:
			// Reached by any operator other than EQUALS, EMPTY or NOT_EMPTY that passes
			// validation.
			throw new ConnectorException(MessageFormat.format("Unsupported operator for BOOLEAN: {0}", operator));

		}
		return returnValue;
	}

	@VisibleForTesting
	boolean getValueFromCondition(AttributeCondition condition) {
		Object value = condition.getValue();
		// A null value or a string such as "true" fails the instanceof test and ends in
		// ConnectorException.
		if (value instanceof Boolean) {
			Boolean aBooleanObject = (Boolean) value;
			return aBooleanObject.booleanValue();
		}
		throw new ConnectorException(MessageFormat.format("Only Boolean types are allowed for values: {0}", value));
	}

}
