/*
 * Checks that a condition operator is allowed for a simple field type and returns the repository
 * operator text to put in the query, raising ConnectorException otherwise.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.search.ConditionOperator;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

/**
 * Validators for the query language
 */
class IntegrityQueryLanguageValidator {

    /**
     * Runs the capability check first, so an unsupported operator is reported together with the
     * allowed list. Only then is the mapped string looked up, and that lookup throws if the
     * operator has no mapping.
     */
    String validateQueryLanguageRequirements(IntegrityQueryLanguageSimpleFieldTypes operatorType, ConditionOperator operator) {
        validateOperatorIsSupported(operator, operatorType);
        Optional<String> repositoryOperator = operatorType.getRepositoryOperator(operator);
        return repositoryOperator
                .orElseThrow(
                        () -> new ConnectorException(
                                MessageFormat.format("No value mapped for operation: {0}", operator)));
    }

    private void validateOperatorIsSupported(ConditionOperator operator,
            IntegrityQueryLanguageSimpleFieldTypes operatorType) {
        // The allowed operators come from the field type's capabilities, which are built from its
        // operator map keys.
        List<ConditionOperator> supportedOperators = operatorType
                .getOperatorCapabilities().getSupportedOperators();
        if (!supportedOperators.contains(operator)) {
            throw new ConnectorException(MessageFormat.format(
                    "Operator is not supported for querying.  Operator = {0}, allowed values = {1}",
                    operator, supportedOperators));
        }
    }

}
