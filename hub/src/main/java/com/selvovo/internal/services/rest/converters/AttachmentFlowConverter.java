/*
 * Converts attachment flow settings between the REST model and the service model, where absence is
 * expressed as Optional. A null REST object becomes an empty Optional and an empty Optional
 * becomes null, while a missing list of excluded extensions is replaced by an empty list on the
 * way in.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.AttachmentFlow;
import com.selvovo.services.rest.model.RestAttachmentFlow;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class AttachmentFlowConverter {

    public Optional<AttachmentFlow> toService(RestAttachmentFlow attachmentFlow) {
        // The file size limit and the encryption flag are copied as they are; only the extension
        // list gets a default.
        return Optional.ofNullable(attachmentFlow).map(
                af -> AttachmentFlow.builder().fileSizeLimit(af.getFileSizeLimit())
                        .excludeEncryptedAttachemnts(af.isExcludeEncryptedAttachments())
                        .excludedFileExtensions(af.getExcludedFileExtensions() != null ? af
                                .getExcludedFileExtensions() : ImmutableList.of()).create());
    }

    public RestAttachmentFlow toRest(Optional<AttachmentFlow> attachmentFlow) {
        // The optional file size limit has no REST counterpart, so its absence is carried as null.
        return attachmentFlow.map(af -> {
            RestAttachmentFlow flow = new RestAttachmentFlow();
            // Rest model does not support Optional. Values can be null
            flow.setFileSizeLimit(af.getFileSizeLimit().orElse(null));
            flow.setExcludeEncryptedAttachments(af.isExcludeEncryptedAttachemnts());
            flow.setExcludedFileExtentions(af.getExcludedFileExtensions());
            return flow;
        }).orElse(null);
    }
}
