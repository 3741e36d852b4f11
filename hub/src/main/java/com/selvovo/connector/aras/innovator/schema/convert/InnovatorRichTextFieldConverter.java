/*
 * Maps Innovator formatted-text properties to rich-text fields whose content is declared as HTML.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

public class InnovatorRichTextFieldConverter implements InnovatorFieldConverter<RichText> {

    @Override
    public boolean canConvert(InnovatorField field) {
        return field.isDataType("formatted text");
    }

    @Override
    public FieldBuilder<RichText, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
        // The double cast through the raw FieldBuilder type turns the builder returned by
        // mediaType into the FieldBuilder<RichText, ?> this interface requires. It is unchecked,
        // so a type mismatch would only show up when the builder is used.
        return (FieldBuilder<RichText, ?>) (FieldBuilder) managedFields.newRichTextField().mediaType(
                MediaType.TEXT_HTML);
    }
}
