/*
 * Static predicates for filtering search definitions by their field types and by whether their
 * search type maps to a standard one. The private constructor prevents instances.
 */
package com.selvovo.services.collection;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.function.Predicate;

public class RepositorySearchDefinitionPredicates {

    /**
     * allMatch is true for a schema with no fields, so such a definition passes.
     */
    public static Predicate<SearchDefinition> hasOnlyValueWithLabelOrStringFields() {
        return searchDefinition -> {
            return searchDefinition.getSchema().getFields().stream().allMatch(field -> {
                return ValueWithLabel.class.equals(field.getType()) || String.class.equals(field.getType());
            });
        };
    }

    public static Predicate<SearchDefinition> isNonStandard() {
        return searchDefinition -> {
            // True when getStandardSearchType returns null for the definition's search type.
            return searchDefinition.getSearchType().getStandardSearchType() == null;
        };
    }

    private RepositorySearchDefinitionPredicates() {
        // utility
    }
}
