/*
 * Maps Codebeamer string properties that carry no format to plain string fields. The schema hints
 * tie "name" to the summary template. canCreateFieldBuilder selects metadata whose type is
 * "string" and whose format is absent. createFieldBuilder starts a string builder that always
 * allows line breaks and sets a maximum length only when the metadata gives a usable one.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Creates plain text fields. By plain text field we mean {@code String} fields without fancy formatting options, such
 * as wiki syntax. In Codebeamer, this means string fields that don't have a format.
 * <p>
 */
class CodeBeamerPlainTextFieldCreator extends CodeBeamerFieldCreator<String> {

    CodeBeamerPlainTextFieldCreator() {
        super(CodeBeamerSchemaHints.<String>newHints() //
                // @formatter:off
                .fieldTemplate("name", ArtifactFields.SUMMARY)
                    .build());
                // @formatter:on
    }

    @Override
    protected boolean canCreateFieldBuilder(String key, Map<?, ?> metadata) {
        Object typeObject = metadata.get("type");
        Object formatObject = metadata.get("format");
        // A format value of null counts the same as a missing format key; any non-null format,
        // such as "Wiki", excludes the property.
        return Objects.equals(typeObject, "string") && formatObject == null;
    }

    @Override
    protected FieldBuilder<String, StringFieldBuilder> createFieldBuilder(String key, Map<?, ?> metadata,
            Map<String, Object> permissions) {
        final StringFieldBuilder fieldBuilder = Fields.newStringField();
        updateFieldBuilderForTextField(fieldBuilder, metadata);
        return fieldBuilder;
    }

    private void updateFieldBuilderForTextField(StringFieldBuilder fieldBuilder, Map<?, ?> metadataMap) {
        fieldBuilder.withLineBreaks();
        Optional<Integer> maxLength = getMaxLength(metadataMap);
        if (maxLength.isPresent()) {
            fieldBuilder.maxLength(maxLength.get());
        }
    }

    private Optional<Integer> getMaxLength(Map<?, ?> metadataMap) {
        return Optional.ofNullable(getMaxLengthFromMetaData(metadataMap));
    }

    private @Nullable Integer getMaxLengthFromMetaData(Map<?, ?> metadataMap) {
        final Object maxLengthObject = metadataMap.get("maxLength");
        Integer maxLength;

        // Only a String maxLength is read, so a numeric value is ignored. Ints.tryParse returns
        // null for text like "abc" or for values beyond int range like "3000000000", which leaves
        // the field without a limit; "255" gives 255.
        if (maxLengthObject instanceof String) {
            maxLength = Ints.tryParse((String) maxLengthObject);
        } else {
            maxLength = null;
        }

        return maxLength;
    }

}
