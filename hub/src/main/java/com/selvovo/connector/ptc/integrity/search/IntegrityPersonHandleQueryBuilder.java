/*
 * Turns an attribute condition on a person field into an Integrity query-language filter, choosing
 * the path by the isSingle flag given at construction. Both paths throw a NullPointerException if
 * the field has no localized name. Both validate the operator against the PERSON_HANDLE field type
 * and use the returned text as the repository operator. Single-valued fields use emptiness queries
 * for EMPTY and NOT_EMPTY, and otherwise compare the person's ID attribute as an escaped string.
 * Multi-valued fields only ever produce emptiness queries, whatever the operator.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.schema.IntegrityPersonHandleSchema;

import java.text.MessageFormat;

/**
 * Creates queries for a PersonHandle field.
 */
class IntegrityPersonHandleQueryBuilder implements IntegrityLogicalExpressionQueryCreator {

    private final IntegrityQueryLanguageValidator queryLanguageValidator = new IntegrityQueryLanguageValidator();

    private final IntegrityCommonQueryBuilder commonQueryBuilder;

    /**
     * Fixed per instance. True sends every condition through the single-value path; false sends it
     * through createMultiValueWithLabelFilter.
     */
    private final boolean isSingle;

    /**
     * Creates an instance for either a single-valued or a multi-valued person field.
     */
    IntegrityPersonHandleQueryBuilder(RepositoryState repositoryState, boolean isSingle) {
        this.isSingle = isSingle;
        commonQueryBuilder = new IntegrityCommonQueryBuilder(repositoryState);
    }

    @Override
    public String createQuery(AttributeCondition attributeCondition) {
        String returnValue;

        if (isSingle) {
            returnValue = createSinglePersonHandleFilter(attributeCondition);
        } else {
            returnValue = createMultiValueWithLabelFilter(attributeCondition);
        }

        return returnValue;
    }

    private String createSinglePersonHandleFilter(AttributeCondition attributeCondition) {
        String returnValue;
        String localizedFieldName = Preconditions.checkNotNull(
                IntegrityLocalizedFieldNames.localizedNameFor(attributeCondition.getField()),
                MessageFormat.format("Field {0} missing localized name in query search",
                        attributeCondition.getField().getLabel()));

        ConditionOperator operator = attributeCondition.getOperator();

        String repositoryOperator = queryLanguageValidator.validateQueryLanguageRequirements(
                IntegrityQueryLanguageSimpleFieldTypes.PERSON_HANDLE, operator);

        // The field key is built up front but used only by the default branch; emptiness queries
        // are given the localized name instead.
        String fieldKey = commonQueryBuilder.createFieldKey(localizedFieldName);

        // EMPTY and NOT_EMPTY need no value, so they never reach the PersonHandle check in
        // createDefaultQuery.
        switch (operator) {
        case EMPTY:
        case NOT_EMPTY:
            returnValue = commonQueryBuilder.createQueryForEmptinessOperators(localizedFieldName, operator,
                    repositoryOperator);
            break;
        default:
            returnValue = createDefaultQuery(attributeCondition, repositoryOperator, fieldKey);
            break;
        }

        return returnValue;
    }

    @VisibleForTesting
    String createDefaultQuery(AttributeCondition attributeCondition, String repositoryOperator, String fieldKey) {
        String returnValue;
        Object valueObject = attributeCondition.getValue();
        // Only a PersonHandle value is accepted. Its ID attribute is the text compared, so a
        // handle whose ID is u123 filters on u123.
        if (valueObject instanceof PersonHandle) {
            PersonHandle personHandle = (PersonHandle) valueObject;
            String personId = personHandle.getAttributeChecked(IntegrityPersonHandleSchema.ID);
            returnValue = commonQueryBuilder.createEscapedStringValueQuery(repositoryOperator, fieldKey, personId);

        } else {

            throw new ConnectorException(MessageFormat.format("Object is not of type {0}: {1}",
                    ValueWithLabel.class.getSimpleName(), valueObject.getClass().getName()));
        }
        return returnValue;
    }

    /**
     * Creates a filter for a multi-valued person field using the emptiness operators.
     */
    String createMultiValueWithLabelFilter(AttributeCondition attributeCondition) {
        String localizedFieldName = Preconditions.checkNotNull(IntegrityLocalizedFieldNames.localizedNameFor(
                attributeCondition.getField()), MessageFormat.format("Field {0} missing localized name in query search",
                attributeCondition.getField().getLabel()));

        ConditionOperator operator = attributeCondition.getOperator();

        String repositoryOperatorText = queryLanguageValidator.validateQueryLanguageRequirements(
                IntegrityQueryLanguageSimpleFieldTypes.PERSON_HANDLE, operator);

        // Every operator that passes validation is handed to the emptiness query builder, not only
        // EMPTY and NOT_EMPTY. IntegrityQueryLanguageSearchDefinition offers multi-valued person
        // fields the PersonHandle operators minus EQUALS.
        return commonQueryBuilder.createQueryForEmptinessOperators(localizedFieldName, operator,
                repositoryOperatorText);
    }

}
