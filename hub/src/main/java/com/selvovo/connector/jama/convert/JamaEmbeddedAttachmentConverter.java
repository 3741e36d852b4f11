/*
 * Builds an attachment entity from an embedded attachment in the REST model by converting each
 * known value into the attachment schema. The filename fills both NAME and FILENAME, and the URL
 * is form-parameter escaped before it is stored. Null values are skipped rather than applied, so
 * those fields stay unset.
 */
package com.selvovo.connector.jama.convert;

import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.jama.model.JamaEmbeddedAttachment;
import com.selvovo.connector.jama.schema.JamaAttachmentSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaEmbeddedAttachmentConverter implements ToEntityValueConverter<JamaEmbeddedAttachment, Attachment> {

    @Inject
    private AttachmentBuilder attachmentBuilder;

    @Inject
    private Conversions conversions;

    @Override
    public @Nullable Attachment toEntityValue(Entity from, Field<Attachment> property,
            JamaEmbeddedAttachment subjectValue) {
        ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);
        apply(conversion, JamaAttachmentSchema.ID, subjectValue.getId());
        apply(conversion, JamaAttachmentSchema.NAME, subjectValue.getFilename());
        apply(conversion, JamaAttachmentSchema.FILENAME, subjectValue.getFilename());
        // The form-parameter escaper turns spaces into '+' and escapes '/' and other reserved
        // characters, so "a b/c" becomes "a+b%2Fc".
        apply(conversion, JamaAttachmentSchema.URL,
                UrlEscapers.urlFormParameterEscaper().escape(subjectValue.getUrl()));

        return attachmentBuilder.create();
    }

    private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
        // Skipping null leaves the field unset instead of passing null into the conversion.
        if (value != null) {
            conversion.convert(value).applyTo(field);
        }
    }

}
