/*
 * Copies attachments into a target by adding the incoming list after the target's original
 * attachments. The original value comes from the target context, and an empty list stands in when
 * there is no target or no original value. Unlike ListAppendValueTransformer, it removes no
 * duplicates.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiAttachmentToMultiAttachmentValueTransformation extends
        AbstractValueTransformation<List<Attachment>, List<Attachment>> {

    /**
     * Source and target share one multi-valued type, so the registry pairs this transformation
     * with attachment-to-attachment copies.
     */
    private static final ValueType<List<Attachment>> ATTACHMENTS_TYPE = ValueType
            .createMultiValueType(Attachment.class);

    MultiAttachmentToMultiAttachmentValueTransformation() {
        super("copy-multi-attachment", "Copy", ATTACHMENTS_TYPE, ATTACHMENTS_TYPE);
    }

    @Override
    public List<Attachment> transform(ValueTransformationContext context, @Nullable List<Attachment> value)
            throws ValidationException {
        // Read before the null check because it is also the result when there is nothing to add.
        List<Attachment> originalAttachments = getOriginalValue(context);
        // With null or empty input the target keeps exactly its original attachments rather than
        // being cleared.
        if (value == null || value.isEmpty()) {
            return originalAttachments;
        }
        // Originals come first, then the new ones, with no duplicate check; for example, original
        // [x] and value [x, y] give [x, x, y].
        ImmutableList.Builder<Attachment> attachments = ImmutableList.builder();
        attachments.addAll(originalAttachments);
        attachments.addAll(value);
        return attachments.build();
    }

    @SuppressWarnings("unchecked")
    private List<Attachment> getOriginalValue(ValueTransformationContext context) {
        // Both a missing target context and a null original value end as an empty immutable list;
        // the cast to a list of attachments is unchecked.
        return Optional.ofNullable((List<Attachment>) context.getTarget().map(EntityContext::getOriginalValue)
                .orElse(null)).orElse(ImmutableList.of());
    }
}
