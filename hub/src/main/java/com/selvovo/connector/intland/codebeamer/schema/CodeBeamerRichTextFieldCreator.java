/*
 * Maps Codebeamer string properties formatted as "Wiki" to rich text fields. The schema hints tie
 * "description" to the rich-text description template, and each builder takes its media type from
 * CodeBeamerFieldBuilders.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.RichText;

import java.util.Map;
import java.util.Objects;

/**
 * Creates fields from Codebeamer metadata targeting {@code RichText} results.
 * <p>
 */
class CodeBeamerRichTextFieldCreator extends CodeBeamerFieldCreator<RichText> {

    public CodeBeamerRichTextFieldCreator() {
        super(CodeBeamerSchemaHints.<RichText>newHints() //
                // @formatter:off
                .fieldTemplate("description", ArtifactFields.RICH_TEXT_DESCRIPTION)
                    .build());
                // @formatter:on
    }

    @Override
    protected boolean canCreateFieldBuilder(String key, Map<?, ?> metadata) {
        Object typeObject = metadata.get("type");
        Object formatObject = metadata.get("format");
        // The format must equal "Wiki" exactly, case included; a string with no format fails this
        // check but passes the plain text creator's check.
        return Objects.equals(typeObject, "string") && Objects.equals(formatObject, "Wiki");
    }

    @Override
    protected RichTextFieldBuilder createFieldBuilder(String key, Map<?, ?> metadata, Map<String, Object> permissions) {
        final RichTextFieldBuilder fieldBuilder = Fields.newRichTextField();
        fieldBuilder.mediaType(CodeBeamerFieldBuilders.getCodeBeamerMediaTypeForRichText());
        return fieldBuilder;
    }
}
