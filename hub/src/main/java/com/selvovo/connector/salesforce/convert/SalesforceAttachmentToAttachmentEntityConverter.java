/*
 * Fills an attachment builder from a Salesforce attachment record by running the base converter,
 * which asks getValue for each schema field and applies every non-null result. Three field
 * templates are handled here: the location comes from the record's body URL, the attachment type
 * is the fixed ATTACHMENT constant, and the from-email flag is read from the record. Every other
 * field falls back to the base lookup.
 */
package com.selvovo.connector.salesforce.convert;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.salesforce.model.SalesforceAttachmentObject;
import com.selvovo.connector.salesforce.options.SalesforceAttachmentTypes;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

/**
 * @see SalesforceAttachmentObject
 * @see SalesforceToEntityConverter
 * @see #convertAttachment(ToEntityValueConversion, SalesforceAttachmentObject, AttachmentBuilder)
 */
public class SalesforceAttachmentToAttachmentEntityConverter extends SalesforceToEntityConverter<AttachmentBuilder> {

    /**
     * Private so that callers go through convertAttachment, which builds a single-use converter
     * and runs it at once.
     */
    private SalesforceAttachmentToAttachmentEntityConverter(ToEntityValueConversion conversion,
            SalesforceAttachmentObject object, AttachmentBuilder mutableEntity) {
        super(conversion, object, mutableEntity);
    }

    public static AttachmentBuilder convertAttachment(ToEntityValueConversion conversion,
            SalesforceAttachmentObject modelObject, AttachmentBuilder mutableEntity) {
        return new SalesforceAttachmentToAttachmentEntityConverter(conversion, modelObject, mutableEntity)
                .convertEntity();
    }

    @Override
    protected @Nullable Object getValue(Field<?> field) {
        if (AttachmentFields.LOCATION.equals(field.getFieldTemplate())) {
            // The cast holds because the constructor only accepts a SalesforceAttachmentObject as
            // the record.
            return ((SalesforceAttachmentObject) modelObject).getBodyUrl();
        } else if (SalesforceFieldTemplates.ATTACHMENT_TYPE.equals(field.getFieldTemplate())) {
            return SalesforceAttachmentTypes.ATTACHMENT.toString();
        } else if (SalesforceFieldTemplates.ATTACHMENT_IS_FROM_EMAIL.equals(field.getFieldTemplate())) {
            return ((SalesforceAttachmentObject) modelObject).isFromEmail();
        }
        return super.getValue(field);
    }
}
