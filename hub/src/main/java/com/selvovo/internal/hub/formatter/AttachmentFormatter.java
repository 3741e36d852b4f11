/*
 * Formats an attachment as the string form of its filename attribute, which is read through
 * getAttributeChecked and converted with toString without any further processing.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.formatter.ValueFormatter;

import org.springframework.stereotype.Component;

@Component
class AttachmentFormatter extends ValueFormatter<Attachment> {

    protected AttachmentFormatter() {
        super(Attachment.class);
    }

    @Override
    public String format(Attachment value) {
        return value.getAttributeChecked(StandardFields.ATTACHMENT_FILENAME).toString();
    }

}
