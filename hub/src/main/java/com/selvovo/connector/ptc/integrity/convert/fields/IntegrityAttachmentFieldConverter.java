/*
 * Recognizes the field whose id equals the repository's ATTACHMENT_FIELD_ID attribute, and only in
 * the standard schema. It turns that field into an attachments field that always ends up
 * read-only.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType;

/**
 * Converts IntegrityFields to AttachmentFields
 * 
 */
class IntegrityAttachmentFieldConverter extends IntegrityFieldsToFieldConverter {

    IntegrityAttachmentFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    @Override
    boolean canConvert(IntegrityWorkItem workItem) {
        String attachmentField = context.getRepository().getAttribute(
                IntegrityFieldTemplates.ATTACHMENT_FIELD_ID);

        /*
         * The attachment field attribute may be absent, and attachments are only supported in the
         * standard schema.
         */
        return attachmentField != null && context.getSchemaType().equals(IntegritySchemaType.STANDARD)
                && attachmentField.equals(workItem.getId());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        return Fields.newAttachmentsField();
    }

    /**
     * This ignores the metadata. Because this converter keeps the default that forbids
     * query-language overrides, the base class always calls readOnly() on the built field.
     */
    @Override
    boolean isReadOnly(IntegrityWorkItem workItem) {
        return true;
    }

}
