/*
 * Turns Clarizen plain string fields with text, URL or text-area presentation into string fields,
 * leaving out the external-ID and formatted-ID fields that the schema defines on its own.
 * canConvert filters by type, presentation and name; createFieldBuilder then allows line breaks
 * for text areas, maps the Name field to the summary, and copies any positive maximum length.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchema;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import java.util.Set;

public class ClarizenStringFieldConverter extends ClarizenFieldConverter<String> {
    public static final String NAME = "Name";

    /**
     * Identities of fields with static definitions elsewhere; a Clarizen field whose name matches
     * one of them, ignoring case, is not converted here.
     */
    private static final Set<String> STATICALLY_DEFINED_FIELD_IDS =
            Sets.newHashSet(ClarizenFields.EXTERNAL_ID.getIdentity(), ClarizenArtifactSchema.FORMATTED_ID
                    .getIdentity());

    @Override
    public boolean canConvert(ClarizenField clarizenField, ValueWithLabel type) {
        return isPlainTextField(clarizenField) && isNotSyntheticField(clarizenField);
    }

    private boolean isPlainTextField(ClarizenField clarizenField) {
        // Type and presentation are matched with case, so "string" or "text" would not be
        // accepted.
        return isStringType(clarizenField) && (isTextPresentation(clarizenField) || isUrlPresentation(clarizenField)
                || isTextAreaPresentation(clarizenField));
    }

    private boolean isStringType(ClarizenField clarizenField) {
        return "String".equals(clarizenField.getType());
    }

    private boolean isTextPresentation(ClarizenField clarizenField) {
        return "Text".equals(clarizenField.getPresentationType());
    }

    private boolean isUrlPresentation(ClarizenField clarizenField) {
        return "Url".equals(clarizenField.getPresentationType());
    }

    /**
     * Compares each static identity against the field's name, not its identity, ignoring case.
     */
    private boolean isNotSyntheticField(ClarizenField clarizenField) {
        return STATICALLY_DEFINED_FIELD_IDS.stream()
                .noneMatch(id -> id.equalsIgnoreCase(clarizenField.getName()));
    }

    @Override
    public FieldBuilder<String, ?> createFieldBuilder(ClarizenField clarizenField, ValueWithLabel type) {
        StringFieldBuilder fieldBuilder = Fields.newStringField();

        // Only text-area presentations get line breaks; text and URL fields get no such call.
        if (isTextAreaPresentation(clarizenField)) {
            fieldBuilder.withLineBreaks();
        }
        applyFieldTemplate(fieldBuilder, clarizenField);
        applyMaxLengthConstraint(fieldBuilder, clarizenField);

        return fieldBuilder;
    }

    private boolean isTextAreaPresentation(ClarizenField clarizenField) {
        return "TextArea".equals(clarizenField.getPresentationType());
    }

    private void applyFieldTemplate(StringFieldBuilder fieldBuilder, ClarizenField clarizenField) {
        // The match ignores case, so a field named "NAME" also becomes the summary.
        if ("Name".equalsIgnoreCase(clarizenField.getName())) {
            fieldBuilder.mapsTo(ArtifactFields.SUMMARY);
        }
    }

    private void applyMaxLengthConstraint(StringFieldBuilder fieldBuilder, ClarizenField clarizenField) {
        Integer maxLength = clarizenField.getMaxLength();
        // Null or non-positive lengths leave the builder without a limit; 255 gives a
        // 255-character limit.
        if (maxLength != null && maxLength > 0) {
            fieldBuilder.maxLength(maxLength);
        }
    }
}
