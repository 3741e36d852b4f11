/*
 * Sets out which Clarizen fields a query-language search may use and which operators apply to
 * each. The field list comes from the Clarizen schema, fetched through the injected RestClient for
 * the query-search retrieval type. It is cut down to supported, searchable fields and then
 * extended with external ID, formatted ID and last-modified fields. Operators depend only on the
 * field's Java type, and isSupportedType is the gate for both the field list and the operator
 * choice.
 */
package com.selvovo.connector.clarizen.search;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchemaRetriever;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.schema.ClarizenSchemaRetrievalType;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ClarizenQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {

    /**
     * Allowed condition value types; these match the types ClarizenQueryLanguageFieldConverter can
     * format, apart from lists, which isSupportedType handles on its own.
     */
    private final Set<Class<?>> QUERY_LANGUAGE_SEARCH_DEFINITION_FIELD_TYPES = ImmutableSet.of(String.class,
            Boolean.class, Double.class, Date.class, Long.class, URI.class, PersonHandle.class, ValueWithLabel.class,
            RichText.class);

    /**
     * Must be injected before defineSearchDefinition runs, since the schema is fetched through it.
     */
    @Inject
    private RestClient client;

    /**
     * Fields that cannot be searched
     */
    private final Set<String> FIELD_IDS_NOT_SUPPORTED = ImmutableSet.of("ImageUrl", "RTCPI", "TCPI", "HoldingNotes",
            "ClosingNotes");
    /** External ID of the artifact */
    private final Field<String> EXTERNAL_ID = Fields.newStringField().mapsTo(ClarizenFieldTemplates.EXTERNAL_ID)
            .create();

    /** Formatted ID is the SYSID field */
    private final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .identity("SYSID").create();

    /** Last updated date */
    private final Field<java.util.Date> LAST_MODIFIED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
            .identity("LastUpdatedBySystemOn").label("System Last Updated On").create();

    /**
     * Every scope gets the same capabilities; the scope argument is not read.
     */
    @Override
    protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
        return newLogicalExpressionCapabilities().supportsAnd().supportsOr()
                // allow up to ten levels of nesting
                .nestingLimit(10).create();
    }

    /**
     * Rejects unsupported types first, then picks operators by type. Text-like types and
     * multi-select lists get equality and contains; booleans, single-selects and persons get
     * equality only; the rest also get greater-than and less-than.
     */
    @Override
    protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
        // For example, a list of strings fails here because its component type is not
        // ValueWithLabel.
        if (!isSupportedType(field)) {
            throw new ConnectorException("Unsupported field type: " + field.getType());
        }

        if (field.getType().equals(String.class) || field.getType().equals(List.class)
                || field.getType().equals(URI.class) || field.getType().equals(RichText.class)) {
            return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS,
                    ConditionOperator.CONTAINS);
        }

        if (field.getType().equals(Boolean.class) || field.getType().equals(ValueWithLabel.class)
                || field.getType().equals(PersonHandle.class)) {
            return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS);
        }

        // Only Long, Double and Date reach this line, so ordering comparisons apply to numbers and
        // dates alone.
        return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS,
                ConditionOperator.GREATER_THAN, ConditionOperator.LESS_THAN);
    }

    @Override
    protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {
        // Fields carrying IS_SYNTHETIC are dropped; ClarizenFields sets this property on
        // attachments, comments and revision.
        List<Field<?>> fields = ClarizenArtifactSchemaRetriever
                .retrieveFieldsForScope(client, ClarizenSchemaRetrievalType.QUERY_SEARCH_SCHEMA, scope).stream()
                // only fields of supported types
                .filter(f -> isSupportedType(f))
                // filter out synthetic fields (cannot be searched)
                .filter(f -> !f.hasProperty(ClarizenFieldProperties.IS_SYNTHETIC))
                // some fields are explicitly not supported
                .filter(f -> !FIELD_IDS_NOT_SUPPORTED.contains(f.getIdentity())).collect(Collectors.toList());
        // These three are appended after filtering and never pass through it. The formatted ID is
        // searched under the SYSID identity and last modified under LastUpdatedBySystemOn.
        fields.add(EXTERNAL_ID);
        fields.add(FORMATTED_ID);
        fields.add(LAST_MODIFIED);
        return fields;
    }

    /**
     * A list is accepted only when its component type is ValueWithLabel; any other type must be in
     * the allowed set, so an Integer field is rejected.
     */
    private boolean isSupportedType(Field<?> field) {
        if (field.getType().equals(List.class)) {
            return ValueWithLabel.class.equals(field.getComponentType());
        }
        return QUERY_LANGUAGE_SEARCH_DEFINITION_FIELD_TYPES.contains(field.getType());
    }

}
