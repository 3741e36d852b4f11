/*
 * Renders a filter for a rich text field. The field's localized Integrity name is looked up, the
 * operator is validated against the RICH_TEXT entry of the simple field types, and the emptiness
 * check is built by the common query builder. Any other operator ends in ConnectorException.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;

import java.text.MessageFormat;

/**
 * Helper class for building Integrity queries from a {@link RichText} query.
 * (Right now, we only support checking if the value is empty)
 */
class IntegrityRichTextQueryBuilder implements IntegrityLogicalExpressionQueryCreator {

    private final IntegrityQueryLanguageValidator queryLanguageValidator = new IntegrityQueryLanguageValidator();
    private final IntegrityCommonQueryBuilder simpleQueryBuilder;

    public IntegrityRichTextQueryBuilder(RepositoryState repositoryState) {
        this.simpleQueryBuilder = new IntegrityCommonQueryBuilder(repositoryState);
    }

    @Override
    public String createQuery(AttributeCondition attributeCondition) {
        // A field with no localized name fails with NullPointerException from Preconditions. The
        // message is formatted even when the name exists.
        String localizedFieldName = Preconditions.checkNotNull(IntegrityLocalizedFieldNames
                .localizedNameFor(attributeCondition.getField()),
                MessageFormat.format("Field {0} missing localized name in query search",
                        attributeCondition.getField().getLabel()));

        ConditionOperator operator = attributeCondition.getOperator();
        // Throws for operators that RICH_TEXT does not list, and otherwise yields the text to
        // insert, for example "is empty" for EMPTY.
        String repositoryOperator = queryLanguageValidator
                .validateQueryLanguageRequirements(IntegrityQueryLanguageSimpleFieldTypes.RICH_TEXT,
                        operator);

        // Emptiness operators are delegated along with both the generic operator and its
        // repository text.
        switch (operator) {
        case EMPTY:
        case NOT_EMPTY: {
            String returnValue = simpleQueryBuilder.createQueryForEmptinessOperators(localizedFieldName, operator,
                    repositoryOperator);
            return returnValue;
        }
        default:
            // Reached by any operator that passes validation but has no query form here.
            throw new ConnectorException(MessageFormat.format("Unsupported operator: {0}", operator));
        }
    }
}
