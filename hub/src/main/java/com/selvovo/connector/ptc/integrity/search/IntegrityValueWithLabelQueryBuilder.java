/*
 * Builds the query-language filter text for a value-with-label field from one search condition.
 * createQuery chooses a path from the single/multi flag set at construction. The single path looks
 * up the field's localized name and has the validator turn the condition operator into repository
 * operator text. It then builds either an emptiness test or a string clause on the value's id
 * through the common builder. The multi path sends every operator to the emptiness builder. The
 * validator and common builder are kept for the builder's lifetime and can be injected for tests.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;

import java.text.MessageFormat;

/**
 * ValueWithLabel filter builder. Creates query filter strings for the
 * {@link IntegrityQueryLanguageSimpleFieldTypes#VALUE_WITH_LABEL} field type.
 */
class IntegrityValueWithLabelQueryBuilder implements IntegrityLogicalExpressionQueryCreator {

    private final IntegrityQueryLanguageValidator queryLanguageValidator;
    private final IntegrityCommonQueryBuilder commonQueryBuilder;
    /**
     * Fixed at construction; it decides which of the two filter builders createQuery uses for
     * every condition.
     */
    private final boolean isSingle;

    /**
     * @param repositoryState
     *            the repository state used by the common query builder. Must not be null.
     */
    IntegrityValueWithLabelQueryBuilder(RepositoryState repositoryState, boolean isSingle) {
        // Production wiring: a new validator and a common builder bound to the given repository
        // state.
        this(new IntegrityQueryLanguageValidator(), new IntegrityCommonQueryBuilder(repositoryState), isSingle);
    }

    @VisibleForTesting
    IntegrityValueWithLabelQueryBuilder(IntegrityQueryLanguageValidator queryLanguageValidator,
            IntegrityCommonQueryBuilder simpleQueryBuilder, boolean isSingle) {
        this.queryLanguageValidator = queryLanguageValidator;
        this.commonQueryBuilder = simpleQueryBuilder;
        this.isSingle = isSingle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createQuery(AttributeCondition attributeCondition) {
        String returnValue;

        if (isSingle) {
            returnValue = createSingleValueWithLabelFilter(attributeCondition);
        } else {
            returnValue = createMultiValueWithLabelFilter(attributeCondition);
        }

        return returnValue;
    }

    /**
     * Runs the name lookup and operator validation before the switch, so an unknown field or a
     * validation failure surfaces before the condition value is looked at.
     */
    String createSingleValueWithLabelFilter(AttributeCondition attributeCondition) {
        String returnValue;

        // If the field has no localized name, this fails with a NullPointerException whose message
        // names the field label; the message is formatted even when the name exists.
        String localizedFieldName = Preconditions.checkNotNull(IntegrityLocalizedFieldNames.localizedNameFor(attributeCondition
                .getField()), MessageFormat.format("Field {0} missing localized name in query search", attributeCondition
                .getField().getLabel()));
        ConditionOperator operator = attributeCondition.getOperator();
        String repositoryOperator = queryLanguageValidator.validateQueryLanguageRequirements(
                IntegrityQueryLanguageSimpleFieldTypes.VALUE_WITH_LABEL, operator);
        // Computed up front but used only by the value branch; the emptiness branch builds from
        // the localized name itself.
        String fieldKey = commonQueryBuilder.createFieldKey(localizedFieldName);

        switch (operator) {
        // Emptiness operators carry no value, so the condition value is never read on this path.
        case EMPTY:
        case NOT_EMPTY:
            returnValue = commonQueryBuilder.createQueryForEmptinessOperators(localizedFieldName, operator,
                    repositoryOperator);
            break;
        default:
            Object valueObject = attributeCondition.getValue();

            // Any other value type, for example a plain String id, is rejected with a
            // ConnectorException that names the actual class.
            if (valueObject instanceof ValueWithLabel) {
                ValueWithLabel valueWithLabel = (ValueWithLabel) valueObject;
                returnValue = createQueryStringForValueWithLabel(repositoryOperator, fieldKey, valueWithLabel);
            } else {
                throw new ConnectorException(MessageFormat.format("Object is not of type {0}: {1}", ValueWithLabel.class
                        .getSimpleName(), valueObject.getClass().getName()));
            }

            break;
        }

        return returnValue;
    }

    /**
     * Uses the same name lookup and operator validation as the single path, then passes every
     * operator to the emptiness builder without reading a value.
     */
    private String createMultiValueWithLabelFilter(AttributeCondition attributeCondition) {
        String localizedFieldName = Preconditions.checkNotNull(IntegrityLocalizedFieldNames.localizedNameFor(attributeCondition
                .getField()), MessageFormat.format("Field {0} missing localized name in query search", attributeCondition
                .getField().getLabel()));
        ConditionOperator operator = attributeCondition.getOperator();
        String repositoryOperatorText = queryLanguageValidator.validateQueryLanguageRequirements(
                IntegrityQueryLanguageSimpleFieldTypes.VALUE_WITH_LABEL, operator);
        return commonQueryBuilder.createQueryForEmptinessOperators(localizedFieldName, operator, repositoryOperatorText);
    }

    @VisibleForTesting
    String createQueryStringForValueWithLabel(String repositoryOperator, String fieldKey, ValueWithLabel valueWithLabel) {
        // Only the id goes into the query and the label is ignored; it is handed to
        // createEscapedStringValueQuery as it is.
        String value = valueWithLabel.getId();

        return commonQueryBuilder.createEscapedStringValueQuery(repositoryOperator, fieldKey, value);
    }

}
