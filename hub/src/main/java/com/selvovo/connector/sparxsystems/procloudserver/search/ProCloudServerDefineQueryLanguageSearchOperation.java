/*
 * Describes what the Pro Cloud Server query-language search accepts: which fields may be searched,
 * which comparison operators each field allows, and that conditions combine only with AND.
 * Searchable fields come from the schema retriever's query-language schema and must pass three
 * filters in turn. The operator choices line up with how ProCloudServerQueryLanguageBuilder
 * renders conditions. That builder joins every term with and and rejects nested expressions.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerSchemaRetriever;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProCloudServerDefineQueryLanguageSearchOperation extends DefineQueryLanguageSearchDefinitionOperation {

    /**
     * These field identities are excluded from query-language search even when their type is
     * supported; isSparxSupportedQueryField checks them last in the filter chain.
     */
    private static final Set<String> UNSUPPORTED_FIELD_IDS = ImmutableSet.of("complexity", "difficulty", "priority",
            "resourcetype", "webeaurl");

    @Inject
    private RestClient client;

    @Override
    protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
        // Only AND is offered, which matches the builder: it joins every term with " and " and
        // throws on nested expressions.
        return newLogicalExpressionCapabilities()
                .supportsAnd()
                .create();
    }

    @Override
    protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
        // Date is tested first, so a Date field gets EQUALS, GREATER_THAN and LESS_THAN even if it
        // is also a person, stereotype, alias or subject field.
        if (Date.class.equals(field.getType())) {
            return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.GREATER_THAN,
                    ConditionOperator.LESS_THAN);
        } else if (supportsEqualsOnly(field)) {
            return OperatorCapabilities.supports(ConditionOperator.EQUALS);
        } else {
            // All remaining fields allow EQUALS and NOT_EQUALS; the ordering comparisons are
            // offered only for Date fields.
            return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS);
        }
    }

    @Override
    protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {
        // The filters run in order. First, fields matched by the intersecting predicate against
        // the scope schema's fields are dropped. Then fields of unsupported types go, then the
        // identities in UNSUPPORTED_FIELD_IDS. A new schema retriever is built on each call.
        return FieldIterable.from(new ProCloudServerSchemaRetriever(scope, client).retrieveQueryLanguageSchema())
                .filter(FieldPredicates.not(FieldPredicates.intersecting(scope.getSchema().getFields())))
                .stream()
                .filter(this::isSupportedQueryLanguageFieldType)
                .filter(this::isSparxSupportedQueryField)
                .collect(Collectors.toList());
    }

    private boolean isSupportedQueryLanguageFieldType(Field<?> field) {
        final Set<Class<?>> supportedQueryLanguageSearchFieldTypes;
        supportedQueryLanguageSearchFieldTypes = ImmutableSet.of(
                ValueWithLabel.class,
                String.class,
                Boolean.class,
                Double.class,
                Long.class,
                URI.class,
                Date.class);

        // A field whose component type is ValueWithLabel is accepted whatever its own type;
        // otherwise the field's type must be one of the seven listed classes.
        return ValueWithLabel.class.equals(field.getComponentType()) ||
                supportedQueryLanguageSearchFieldTypes.contains(field.getType());
    }

    private boolean isSparxSupportedQueryField(Field<?> field) {
        return !UNSUPPORTED_FIELD_IDS.contains(field.getIdentity());
    }

    private boolean supportsEqualsOnly(Field<?> field) {
        // The builder renders person and stereotype fields as nested name matches. Alias and
        // subject are picked out by identity string. All four get EQUALS only.
        return isPersonField(field) || isStereotypeField(field) || isAliasField(field) || isSubjectField(field);
    }

    private boolean isPersonField(Field<?> field) {
        // Boolean.TRUE.equals treats a missing or false IS_PERSON property as not a person.
        return Boolean.TRUE.equals(field.getProperty(ProCloudServerFieldPropertyKeys.IS_PERSON));
    }

    private boolean isStereotypeField(Field<?> field) {
        return ProCloudServerFieldTemplates.STEREOTYPE.equals(field.getFieldTemplate());
    }

    private boolean isAliasField(Field<?> field) {
        return "alias".equals(field.getIdentity());
    }

    private boolean isSubjectField(Field<?> field) {
        return "subject". equals(field.getIdentity());
    }
}
