/*
 * Turns an attribute condition on a Long or Double field into a filter string for the Integrity
 * query language. createQuery resolves the field's localized name and picks the LONG or DOUBLE
 * simple field type from the numeric class given at construction. It then hands off to
 * createNumberFilter, which validates the operator for that type, builds the field key and shapes
 * the filter by operator. Every filter returned is wrapped in parentheses.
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
import java.util.Objects;

/**
 * Creates queries used by the PTC Integrity search engine for fields whose type is some type of java.lang.Number. It
 * only supports the number types Long and Double.
 */
class IntegrityNumberQueryBuilder implements IntegrityLogicalExpressionQueryCreator {

	private final IntegrityQueryLanguageValidator queryLanguageValidator = new IntegrityQueryLanguageValidator();

	private final IntegrityCommonQueryBuilder simpleQueryBuilder;

	/**
	 * Set at construction. Only Long.class and Double.class produce queries; any other class makes
	 * each createQuery call throw a ConnectorException.
	 */
	private final Class<?> numericType;

	public IntegrityNumberQueryBuilder(Class<?> numericType, RepositoryState repositoryState) {
		this.numericType = numericType;
		simpleQueryBuilder = new IntegrityCommonQueryBuilder(repositoryState);
	}

	@Override
	public String createQuery(AttributeCondition attributeCondition) {
		String returnValue;

		// Fails with a NullPointerException carrying the field label when the field has no
		// localized name, before the numeric type is checked.
		String localizedFieldName = Preconditions.checkNotNull(
				IntegrityLocalizedFieldNames.localizedNameFor(attributeCondition.getField()),
				MessageFormat.format("Field {0} missing localized name in query search", attributeCondition.getField()
						.getLabel()));

		ConditionOperator operator = attributeCondition.getOperator();

		if (Objects.equals(Long.class, numericType)) {
			returnValue = createNumberFilter(IntegrityQueryLanguageSimpleFieldTypes.LONG, attributeCondition, localizedFieldName, operator);
		} else if (Objects.equals(Double.class, numericType)) {
			returnValue = createNumberFilter(IntegrityQueryLanguageSimpleFieldTypes.DOUBLE, attributeCondition, localizedFieldName, operator);
		} else {
			throw new ConnectorException(MessageFormat.format("Type is not numeric: {0}", numericType.getName()));
		}

		return returnValue;
	}

	private String createNumberFilter(IntegrityQueryLanguageSimpleFieldTypes queryFieldType,
			AttributeCondition attributeCondition, String localizedFieldName, ConditionOperator operator) {
		String returnValue;

		// Validation runs before the switch, so it applies to every operator, including NOT_EMPTY.
		// Its result is used as the operator text inside the filter.
		String repositoryOperatorText = queryLanguageValidator.validateQueryLanguageRequirements(queryFieldType, operator);

		String fieldKey = simpleQueryBuilder.createFieldKey(localizedFieldName);

		returnValue = createNumberQueryWithExtractedTypes(attributeCondition, operator, repositoryOperatorText, fieldKey);

		return returnValue;
	}

	@VisibleForTesting
	String createNumberQueryWithExtractedTypes(AttributeCondition attributeCondition, ConditionOperator operator,
			String repositoryOperatorText, String fieldKey) {
		String returnValue;

		// Worked example with field key K, operator text R, equals text E and empty text M, for
		// value 5: NOT_EQUALS gives ((not((KE5))) or (KM)), EMPTY gives (KR), and other operators
		// give (KR5).
		switch (operator) {
			case NOT_EQUALS:
				// The EQUALS and EMPTY operator texts are looked up on the LONG type for both
				// numeric types; a missing mapping throws a ConnectorException.
				String equalsOperator = IntegrityQueryLanguageSimpleFieldTypes.LONG.getRepositoryOperator(
						ConditionOperator.EQUALS).orElseThrow(() ->
								new ConnectorException("Unable to find EQUALS repository operator"));
				String emptyOperator = IntegrityQueryLanguageSimpleFieldTypes.LONG.getRepositoryOperator(
						ConditionOperator.EMPTY).orElseThrow(() ->
								new ConnectorException("Unable to find EQUALS repository operator"));

				String equalsQuery = createBasicNumericQuery(attributeCondition, equalsOperator, fieldKey);
				String notEqualsQuery = MessageFormat.format("not({0})", equalsQuery);

				// Items where the field is empty also count as not equal
				returnValue = MessageFormat.format("(({0}) or ({1}{2}))", notEqualsQuery, fieldKey, emptyOperator);
				break;
			case EMPTY:
				returnValue = MessageFormat.format("({0}{1})", fieldKey, repositoryOperatorText);
				break;
			case NOT_EMPTY:
				// NOT_EMPTY is always rejected for numeric fields with a ConnectorException.
				throw new ConnectorException(MessageFormat.format("Operator is not supported: {0}", operator));
			default:
				returnValue = createBasicNumericQuery(attributeCondition, repositoryOperatorText, fieldKey);
				break;
		}

		return returnValue;
	}

	private String createBasicNumericQuery(AttributeCondition attributeCondition, String repositoryOperatorText,
			String fieldKey) {
		String returnValue;
		// String.valueOf turns the value into text before formatting, so MessageFormat applies no
		// locale number formatting: 12345L stays 12345 rather than 12,345, and 2.5 stays 2.5.
		returnValue = MessageFormat.format("({0}{1}{2})", fieldKey, repositoryOperatorText,
				String.valueOf(attributeCondition.getValue()));

		return returnValue;
	}

}
