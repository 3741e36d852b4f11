/*
 * Builds the list of fields a query-language search may test for an artifact scope, and states
 * which operators and logical expressions those fields accept. The fields come from metadata
 * retrieved by IntegritySchemaMetadataRetriever and are built as a QUERY_LANGUAGE_RETRIEVAL
 * schema. They are then narrowed to writable, optional fields of a supported type that the scope's
 * schema does not already hold. Operator capabilities come from
 * IntegrityQueryLanguageSimpleFieldTypes, except that List fields of ValueWithLabel or
 * PersonHandle get their element type's operators with EQUALS removed. Conditions may be combined
 * with and and or, nested up to MAX_RECURSION_DEPTH levels.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaBuilder;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaMetadataRetriever;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Defines the search definition for an artifact scope if it uses the query language.
 */
class IntegrityQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {

    /**
     * Defines the maximum nesting depth for logical expressions defined in a query.
     */
    static final int MAX_RECURSION_DEPTH = 20;

    /**
     * These fields are injected, so they stay null until the container populates the instance;
     * defineSearchDefinition must not run before that.
     */
    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {
        IntegritySchemaMetadataRetriever schemaMetadataRetriever = new IntegritySchemaMetadataRetriever(repository,
                soapClient);
        IntegritySchemaBuilder schemaBuilder = new IntegritySchemaBuilder(repository, repositoryStateProvider);

        List<Field<?>> initialFields = schemaBuilder.defineArtifactSchema(scope,
                schemaMetadataRetriever.retrieveMetadata(scope), ImmutableSet.of(),
                IntegritySchemaType.QUERY_LANGUAGE_RETRIEVAL);

        // Nulls are dropped before the other filters call methods on each field. The last filter
        // keeps only fields the scope's schema does not already have, so the result holds
        // additions to that schema.
        List<Field<?>> searchTestableFields = initialFields.stream().filter(Objects::nonNull).filter(this::isTestable)
                .filter(this::isSupportedType).filter(field -> !scope.getSchema().hasField(field))
                .collect(Collectors.toList());

        return searchTestableFields;
    }

    /**
     * Defines what kind of fields can be used in a search. Required fields and read only fields are excluded.
     */
    private boolean isTestable(Field<?> field) {
        return !field.isReadOnly() && !field.isRequired();
    }

    private boolean isSupportedType(Field<?> field) {
        Class<?> type = field.getType();
        // A field passes if its own type is a supported simple type, or if it is a List of
        // ValueWithLabel or of PersonHandle.
        return IntegrityQueryLanguageSimpleFieldTypes.isSupportedFieldType(type) || isMultiValueWithLabelField(field)
                || isMultiPersonHandleField(field);
    }

    @Override
    protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
        return newLogicalExpressionCapabilities().supportsAnd().supportsOr().nestingLimit(MAX_RECURSION_DEPTH).create();
    }

    @Override
    protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
        Class<?> type = field.getType();

        OperatorCapabilities returnValue;
        // The List checks come first so that List-typed fields get element-based capabilities
        // instead of a lookup of List.class as a simple type.
        if (isMultiValueWithLabelField(field)) {
            returnValue = getOperatorCapabilitiesForMultiSelectValueWithLabel();
        } else if (isMultiPersonHandleField(field)) {
            returnValue = getOperatorCapabilitiesForForMultiPersonHandle();
        } else {
            returnValue = IntegrityQueryLanguageSimpleFieldTypes.getOperatorCapabilities(type);
        }
        return returnValue;
    }

    private OperatorCapabilities getOperatorCapabilitiesForForMultiPersonHandle() {
        List<ConditionOperator> supportedOperators = IntegrityQueryLanguageSimpleFieldTypes.getOperatorCapabilities(
                PersonHandle.class).getSupportedOperators();
        return removeEqualsFromSupportedOperators(supportedOperators);
    }

    private OperatorCapabilities getOperatorCapabilitiesForMultiSelectValueWithLabel() {
        List<ConditionOperator> supportedOperators = IntegrityQueryLanguageSimpleFieldTypes.getOperatorCapabilities(
                ValueWithLabel.class).getSupportedOperators();
        return removeEqualsFromSupportedOperators(supportedOperators);
    }

    private OperatorCapabilities removeEqualsFromSupportedOperators(List<ConditionOperator> supportedOperators) {
        // Nulls and EQUALS are removed and the rest keep their order; for example, [EQUALS,
        // NOT_EQUALS, EMPTY] becomes [NOT_EQUALS, EMPTY].
        List<ConditionOperator> revisedOperators = supportedOperators.stream().filter(Objects::nonNull)
                .filter(operator -> !Objects.equals(ConditionOperator.EQUALS, operator)).collect(Collectors.toList());

        return OperatorCapabilities.supports(revisedOperators);
    }

    /**
     * @return true if a field can be represented by a ValueWithLabel list field
     */
    private boolean isMultiValueWithLabelField(Field<?> field) {
        boolean returnValue = false;

        Class<?> type = field.getType();

        Class<?> componentType = field.getComponentType();
        // Both the List type and the ValueWithLabel element type must match, and the element type
        // must also be a supported simple type; otherwise the result is false.
        if (Objects.equals(List.class, type) && componentType != null && componentType.equals(ValueWithLabel.class)) {
            returnValue = IntegrityQueryLanguageSimpleFieldTypes.isSupportedFieldType(componentType);
        }

        return returnValue;
    }

    /**
     * @return true if a field can be represented by a PersonHandle list field
     */
    private boolean isMultiPersonHandleField(Field<?> field) {
        boolean returnValue = false;

        Class<?> type = field.getType();

        Class<?> componentType = field.getComponentType();
        // Same rule as isMultiValueWithLabelField, with PersonHandle as the element type; a List
        // of any other element type returns false.
        if (Objects.equals(List.class, type) && componentType != null && componentType.equals(PersonHandle.class)) {
            returnValue = IntegrityQueryLanguageSimpleFieldTypes.isSupportedFieldType(componentType);
        }

        return returnValue;
    }

}
