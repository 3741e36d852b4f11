/*
 * Turns String and Date attributes into string or date-time fields, choosing the mapping by
 * attribute name: unique id, summary, description, state, or the created and modified timestamps.
 * Other names become plain strings that allow line breaks.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaStringFieldConverter extends ToscaAbstractFieldConverter {

    /**
     * An attribute named IncludeInAnalytics is rejected even when its type is String or Date.
     */
    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        // @formatter:off
		return ("String".equals(attribute.getType()) || "Date".equals(attribute.getType()))
                && !"IncludeInAnalytics".equals(attribute.getName());
        // @formatter:on
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        String attributeName = attribute.getName();
        // UniqueId is required and read-only, and may not contain a dot or a slash.
        if ("UniqueId".equals(attributeName)) {
            return Fields.newStringField().mapsTo(ToscaFieldTemplates.UNIQUE_ID).illegalCharacters("./").required().readOnly();
        } else {
            StringFieldBuilder builder = Fields.newStringField();
            if ("Name".equals(attributeName)) {
                builder.mapsTo(ArtifactFields.SUMMARY).volatility(Volatility.VOLATILE_WHEN_EMPTY);
            } else if ("Description".equals(attributeName)) {
                builder.mapsTo(ArtifactFields.DESCRIPTION).withLineBreaks();
            } else if (isDateString(attributeName)) {
                return createDateField(Preconditions.checkNotNull(attributeName));
            } else if ("State".equals(attributeName)) {
                builder.mapsTo(ToscaFieldTemplates.STATE);
            } else if ("String".equals(attribute.getType()) || "Date".equals(attribute.getType())) {
                builder.withLineBreaks();
            }
            return builder;
        }
    }

    private boolean isDateString(@Nullable String attributeName) {
        // @formatter:off
		return "StartTime".equals(attributeName)
				|| "EndTime".equals(attributeName)
				|| "CreatedAt".equals(attributeName)
				|| "ModifiedAt".equals(attributeName);
        // @formatter:on
    }

    /**
     * CreatedAt and ModifiedAt map to the common created and modified fields, while StartTime and
     * EndTime get an unmapped date-time field.
     */
    private FieldBuilder<?, ?> createDateField(String attributeName) {
        if ("CreatedAt".equals(attributeName)) {
            return Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED);
        } else if ("ModifiedAt".equals(attributeName)) {
            return Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED);
        } else {
            return Fields.newDateTimeField();
        }
    }

}
