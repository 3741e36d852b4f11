/*
 * Decides which Innovator properties become plain string fields and configures them. Line breaks
 * are allowed, the maximum length comes from the property, and some fields are made read-only:
 * classification, revision numbers, and foreign and sequence values. Summary or description
 * mappings are chosen by property name and item type. canConvert selects the property, then
 * createFieldBuilder builds it with the private predicates below.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

import java.util.Collection;

public class InnovatorStringFieldConverter implements InnovatorFieldConverter<String> {

    /**
     * Only properties of the string data type are filtered by this list, so an ml_string or text
     * property named state would still convert.
     */
    private static final Collection<String> INTERNAL_FIELDS = ImmutableList.of("keyed_name", "state");
    /**
     * Matched against the property name, so these become read-only whatever their data type.
     */
    private static final Collection<String> READ_ONLY = ImmutableList.of("classification", "major_rev", "minor_rev");

    @Override
    public boolean canConvert(InnovatorField field) {
        // The id property is accepted whatever its data type, even when none of the data-type
        // checks match.
        return (field.isDataType("string") && !INTERNAL_FIELDS.contains(field.getNameChecked()))
                || field.isDataType("ml_string") || field.isDataType("foreign") || field.isDataType("sequence")
                || field.isDataType("text") || field.getNameChecked().equals("id");
    }

    @Override
    public FieldBuilder<String, StringFieldBuilder> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
        StringFieldBuilder fieldBuilder = managedFields.newStringField().withLineBreaks();
        if (field.getLength() != null) {
            // getLength is called a second time, so the null analysis cannot see that it is
            // non-null; the wrapper asserts it, relying on the getter returning the same value on
            // both calls.
            fieldBuilder.maxLength(Preconditions.checkNotNull(field.getLength()));
        }
        if (READ_ONLY.contains(field.getName()) || isReadOnlyDataType(field)) {
            fieldBuilder.readOnly();
        }
        setFieldMappings(fieldBuilder, field);
        return (FieldBuilder<String, StringFieldBuilder>) (FieldBuilder) fieldBuilder;
    }

    private boolean isReadOnlyDataType(InnovatorField field) {
        return field.isDataType("foreign") || field.isDataType("sequence");
    }

    private void setFieldMappings(StringFieldBuilder fieldBuilder, InnovatorField field) {
        // Summary takes priority: a property matched as a part name or a change-item title is
        // never also mapped to the description.
        if (isPartSummaryField(field) || isTitleSummaryField(field)) {
            fieldBuilder.mapsTo(ArtifactFields.SUMMARY);
        } else if ("description".equals(field.getName())) {
            fieldBuilder.mapsTo(ArtifactFields.DESCRIPTION);
        }
    }

    private boolean isPartSummaryField(InnovatorField field) {
        // Example: a name property on a Part item type maps to summary, while name on any other
        // item type gets no mapping.
        return InnovatorTypes.isPart(field.getItemTypeChecked()) && "name".equals(field.getName());
    }

    private boolean isTitleSummaryField(InnovatorField field) {
        // Only title properties on ECR, PR, Express ECO and Express EDR item types qualify; a
        // title elsewhere stays unmapped.
        return (InnovatorTypes.isECR(field.getItemTypeChecked()) || InnovatorTypes.isPR(field.getItemTypeChecked())
                || InnovatorTypes.isExpressECO(field.getItemTypeChecked()) || InnovatorTypes.isExpressEDR(field
                    .getItemTypeChecked())) && "title".equals(field.getName());
    }
}
