/*
 * Accepts Clarizen string fields shown as basic rich text and builds an HTML rich-text field for
 * them, carrying over the field's maximum length when Clarizen gives a positive one.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

public class ClarizenRichTextFieldConverter
        extends ClarizenFieldConverter<RichText> {

    @Override
    public boolean canConvert(ClarizenField clarizenField, ValueWithLabel type) {
        return "String".equalsIgnoreCase(clarizenField.getType())
                && "BasicRichText".equalsIgnoreCase(clarizenField.getPresentationType());
    }

    @Override
    public FieldBuilder<RichText, ?> createFieldBuilder(ClarizenField clarizenField, ValueWithLabel type) {
        // Every field this converter accepts is declared as HTML.
        RichTextFieldBuilder builder = Fields
                .newRichTextField().mediaType(MediaType.TEXT_HTML);

        applyMaxLengthConstraint(builder, clarizenField);

        return builder;
    }

    private void applyMaxLengthConstraint(RichTextFieldBuilder builder, ClarizenField clarizenField) {
        Integer maxLength = clarizenField.getMaxLength();
        // A null, zero or negative length sets no limit on the builder; for example, 4000 becomes
        // a 4000-character limit, while 0 adds none.
        if (maxLength != null && maxLength > 0) {
            builder.maxLength(maxLength);
        }
    }

}
