/*
 * Converts each page of the paged Innovator response into partial artifacts for the search
 * visitor. Each item's values are written into the one shared builder and passed on at once.
 * Revision comes from "modified_on", the summary from the item attribute named by the summary
 * field, and the formatted ID from the config ID. The type given at construction is set on every
 * item.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorPagedResponse;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Turns each page of items into partial artifacts for the search visitor.
 */
public class InnovatorSearchPageVisitor extends PageVisitor<InnovatorPagedResponse> {

    private final SearchArtifactOperation.SearchResultVisitor visitor;
    private final ValueWithLabel type;
    /**
     * A single builder is reused and returned for every item, so the visitor must consume it
     * before the next item overwrites it.
     */
    private final PartialArtifactBuilder builder;
    private final Conversions conversions;

    public InnovatorSearchPageVisitor(SearchArtifactOperation.SearchResultVisitor visitor, ValueWithLabel type,
            PartialArtifactBuilder builder, Conversions conversions) {
        this.visitor = visitor;
        this.type = type;
        this.builder = builder;
        this.conversions = conversions;
    }

    @Override
    public void acceptResponse(InnovatorPagedResponse response) {
        // Items go to the visitor in list order, and each is passed on before the next one
        // overwrites the builder. An empty page reports nothing.
        response.getValues().stream().forEach((item) -> visitor.accept(convertItem(item)));
    }

    private PartialArtifactBuilder convertItem(InnovatorItem item) {
        String configId = item.getConfigIdChecked();
        // The conversion writes into the shared builder, so each applyTo call below overwrites
        // that item's previous value.
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        // Modified time serves as the revision, matching the query's ordering.
        conversion.convert(item.getAttributeAsStringChecked("modified_on")).applyTo(InnovatorArtifactSchema.REVISION);
        // The summary field is read from the builder's own schema, so the value lands on the same
        // field the builder was created with.
        conversion.convert(getSummaryValue(item, getSummaryField())).applyTo(getSummaryField());
        conversion.convert(configId).applyTo(InnovatorArtifactSchema.FORMATTED_ID);
        // The type is fixed per search, so every item gets the same value.
        builder.setAttribute(InnovatorArtifactHandleSchema.TYPE, type);
        // Config ID is both the formatted ID and the handle key.
        builder.setAttribute(InnovatorArtifactHandleSchema.CONFIG_ID, configId);
        return builder;
    }

    private Field<?> getSummaryField() {
        return builder.getSchema().getFieldChecked(ArtifactFields.SUMMARY);
    }

    @Nullable
    private String getSummaryValue(InnovatorItem item, Field<?> summaryField) {
        // A summary field with field name "name" reads the item's "name" attribute. A field
        // without that property, such as the fallback string field, yields an empty string.
        if (summaryField.hasProperty(InnovatorFieldProperties.FIELD_NAME)) {
            return item.getAttributeAsString(getFieldName(summaryField));
        }
        return "";
    }

    private String getFieldName(Field<?> summaryField) {
        return summaryField.getPropertyChecked(InnovatorFieldProperties.FIELD_NAME);
    }

}
