/*
 * Supplies the synthetic fields the connector adds beyond the table metadata and recognises
 * synthetic fields in a schema. A field counts as synthetic when it is a FORMATTED_ID or SUMMARY
 * field carrying FIELD_PROPERTY_SYNTHETIC, one of the predefined fields, or an attachments or
 * comments field.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;

import java.util.List;

public final class ServiceDeskSyntheticFieldUtils {

    private static final Field<ValueWithLabel> TYPE_SEARCHABLE =
            ServiceDeskFieldBuilder.createTypeValueWithLabelFieldBuilder(false, false)
                    .label("Artifact Type")
                    .create();

    private static final List<Field<?>> PREDEFINED_SYNTHETIC_FIELDS = ImmutableList.of(ServiceDeskFields.REVISION,
            ServiceDeskFields.TYPE, ServiceDeskFields.ARTIFACT_URL);

    /**
     * Query search gets only a searchable TYPE field labelled "Artifact Type". Otherwise REVISION,
     * TYPE and ARTIFACT_URL are returned, in that order.
     */
    public static List<Field<?>> getPredefinedSyntheticFields(boolean isFieldForQuerySearch) {
        List<Field<?>> returnValue;
        if (isFieldForQuerySearch) {
            // For query search, a searchable TYPE field is used instead
            returnValue = ImmutableList.of(TYPE_SEARCHABLE);
        } else {
            returnValue = PREDEFINED_SYNTHETIC_FIELDS;
        }
        return returnValue;
    }

    /**
     * TYPE_SEARCHABLE is not in PREDEFINED_SYNTHETIC_FIELDS, so the list lookup here does not
     * cover it by membership.
     */
    public static boolean isSyntheticField(Field<?> field) {
        return isSyntheticSummaryOrFormattedId(field) ||
                PREDEFINED_SYNTHETIC_FIELDS.contains(field) ||
                isAttachmentsOrComments(field);
    }

    /**
     * Both the template and the property must match, so a FORMATTED_ID field converted from table
     * metadata, which has no synthetic property, is not synthetic.
     */
    public static boolean isSyntheticSummaryOrFormattedId(Field<?> field) {
        FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
        return ((ArtifactFields.FORMATTED_ID.equals(fieldTemplate) || ArtifactFields.SUMMARY.equals(fieldTemplate)) &&
                field.hasProperty(ServiceDeskConstants.FIELD_PROPERTY_SYNTHETIC));
    }

    private static boolean isAttachmentsOrComments(Field<?> field) {
        return ArtifactFields.ATTACHMENTS.equals(field.getFieldTemplate()) || ArtifactFields.COMMENTS
                .equals(field.getFieldTemplate());
    }

    private ServiceDeskSyntheticFieldUtils() {
        // Utility class
    }
}
