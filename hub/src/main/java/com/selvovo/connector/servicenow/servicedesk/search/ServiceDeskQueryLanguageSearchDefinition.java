/*
 * Describes what the query-language search can use for a given schema scope. It lists the scope's
 * type options, builds a ServiceDeskSchemaRetriever from them and reads the schema fields. It
 * keeps only fields that are not tied to catalog items, are not already among the scope schema's
 * fields and have a supported value type, and it always puts the system id field first. It also
 * declares AND and OR as connectives and chooses comparison operators by field type.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import static com.selvovo.artifacts.search.ConditionOperator.CONTAINS;
import static com.selvovo.artifacts.search.ConditionOperator.EMPTY;
import static com.selvovo.artifacts.search.ConditionOperator.EQUALS;
import static com.selvovo.artifacts.search.ConditionOperator.GREATER_THAN;
import static com.selvovo.artifacts.search.ConditionOperator.LESS_THAN;
import static com.selvovo.artifacts.search.ConditionOperator.NOT_EMPTY;
import static com.selvovo.artifacts.search.ConditionOperator.NOT_EQUALS;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldBuilder;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskSchemaRetriever;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

class ServiceDeskQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {
    /**
     * Built once and added ahead of the schema fields, so none of the filters applied to them
     * affect it.
     */
    private static final Field<String> SYSTEM_ID = ServiceDeskFieldBuilder.createSystemIdFieldBuilder(false, false)
            .create();
    @Inject
    private ArtifactService artifactService;

    @Inject
    private ArtifactRepository repository;
    @Inject
    private RestClient restClient;

    @Override
    protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {

        // The type options and the scope are handed to the retriever, which supplies the list of
        // fields to search over.
        Options typeOptions = artifactService.listOptions(scope, ServiceDeskFields.TYPE);
        ServiceDeskSchemaRetriever schemaRetriever = new ServiceDeskSchemaRetriever(restClient, scope, typeOptions,
                repository);
        return getSupportedSearchFields(schemaRetriever, scope);
    }

    /**
     * Takes the retriever as an argument rather than building it; the result holds the system id
     * first, then the surviving schema fields in retriever order.
     */
    List<Field<?>> getSupportedSearchFields(ServiceDeskSchemaRetriever schemaRetriever, ArtifactSchemaScope scope) {
        List<Field<?>> returnValue = new ArrayList<>();
        returnValue.add(SYSTEM_ID);
        List<Field<?>> schemaFields = schemaRetriever.retrieveFields(true);

        // The cast lets the filter chain below work on Field<?> elements.
        FieldIterable<Field<?>> fieldIterable = (FieldIterable<Field<?>>) FieldIterable.from(schemaFields);
        // Three filters run in turn: fields with catalog-item templates are removed, then any
        // field intersecting the scope schema's own fields, then any field whose type
        // isSupportedType rejects.
        List<? extends Field<?>> filteredSchemaFields = fieldIterable
                .filter(nonCatalogItemVariables())
                .filter(FieldPredicates.not(FieldPredicates.intersecting(scope.getSchema().getFields())))
                .stream().filter(this::isSupportedType).collect(Collectors.toList());
        returnValue.addAll(filteredSchemaFields);
        return returnValue;
    }

    private FieldPredicate nonCatalogItemVariables() {
        return new FieldPredicate() {

            @Override
            public String toString() {
                return "non catalog item variables or catalog item variable sets";
            }

            @Override
            public boolean accept(Field<?> field) {
                FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
                // A field is kept only when its template differs from all three catalog-item
                // templates.
                return !Objects.equals(fieldTemplate, ServiceDeskFieldTemplates.CATALOG_ITEM)
                        && !Objects.equals(fieldTemplate, ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES)
                        && !Objects.equals(fieldTemplate, ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS);
            }

        };
    }

    /**
     * A field passes if its component type is ValueWithLabel or its own type is in the set, so a
     * field with ValueWithLabel components qualifies even when its own type is not listed.
     */
    private boolean isSupportedType(Field<?> field) {

        Set<Class<?>> supportedQueryLanguageSearchFieldTypes = ImmutableSet.<Class<?>>of(String.class, Long.class,
                Boolean.class, ValueWithLabel.class, Date.class, Double.class);
        return ValueWithLabel.class.equals(field.getComponentType())
                || supportedQueryLanguageSearchFieldTypes.contains(field.getType());
    }

    @Override
    protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
        // Only AND and OR are declared, so an expression may combine conditions either way.
        return newLogicalExpressionCapabilities().supportsAnd().supportsOr().create();
    }

    @Override
    protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
        Class<?> type = field.getType();
        final OperatorCapabilities returnValue;

        // Long and Double fields land here because both are Number subclasses; they get ordering
        // comparisons as well as equality and emptiness checks.
        if (Number.class.isAssignableFrom(type)) {
            returnValue = OperatorCapabilities.supports(EQUALS, NOT_EQUALS, GREATER_THAN, LESS_THAN, EMPTY,
                    NOT_EMPTY);
        } else if (Objects.equals(type, String.class)) {
            // Only strings support CONTAINS.
            returnValue = OperatorCapabilities.supports(CONTAINS, EQUALS, NOT_EQUALS, EMPTY, NOT_EMPTY);
        } else if (Objects.equals(type, ValueWithLabel.class)) {
            // ValueWithLabel fields match by equality only, with no emptiness checks.
            returnValue = OperatorCapabilities.supports(EQUALS, NOT_EQUALS);
        } else if (Objects.equals(type, Date.class)) {
            // Dates share the numeric operator set, so GREATER_THAN and LESS_THAN allow before and
            // after comparisons.
            returnValue = OperatorCapabilities.supports(EQUALS, NOT_EQUALS, GREATER_THAN, LESS_THAN, EMPTY, NOT_EMPTY);
        } else if (Objects.equals(type, Boolean.class)) {
            returnValue = OperatorCapabilities.supports(EQUALS, NOT_EQUALS, EMPTY, NOT_EMPTY);
        } else {
            // Any other type, such as a field accepted only because its component type is
            // ValueWithLabel, falls back to equality and inequality.
            returnValue = OperatorCapabilities.supports(EQUALS, NOT_EQUALS);
        }
        return returnValue;
    }
}
