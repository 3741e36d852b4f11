/*
 * Picks out the longtext field whose name equals the repository's COMMENT_FIELD attribute and
 * builds a comments field for it that the base class never marks read-only.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

import java.util.Objects;

/**
 * Converts IntegrityFields to CommentsFields.
 * 
 */
public class IntegrityCommentsFieldConverter extends IntegrityFieldsToFieldConverter {

    IntegrityCommentsFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    @Override
    protected boolean canConvert(IntegrityWorkItem workItem) {
        // A missing attribute makes commentField null, and canConvert returns false. Both the type
        // and the name must match, so a longtext field whose name differs from the attribute is
        // rejected here.
        String commentField = context.getRepository().getAttribute(
                IntegrityRepositorySchema.COMMENT_FIELD);

        return commentField != null && Objects.equals(
                /*
                 * LongText field is considered as the comment field
                 */
                "longtext", workItem.getType()) && commentField.equals(workItem.getName());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        return Fields.newCommentsField();
    }

    /**
     * Returning false means the base class never calls readOnly(), whatever the field's
     * editabilityRule says.
     */
    @Override
    protected boolean isReadOnly(IntegrityWorkItem workItem) {
        /* Comments are read-write */
        return false;
    }
}
