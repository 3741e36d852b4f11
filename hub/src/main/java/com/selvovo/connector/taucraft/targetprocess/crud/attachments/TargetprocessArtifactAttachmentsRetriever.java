/*
 * Fetches the attachments of one Targetprocess assignable and hands them to the shared
 * attachments-and-comments base class for conversion. Callers use retrieveAttachments, which
 * builds a one-use instance. That instance's retrieveAndConvert then asks getRetrieveUrl for the
 * request path and retrieveResults for the raw items.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.attachments;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessAttachmentsAndCommentsRetriever;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAttachment;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAttachmentItems;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.List;

public class TargetprocessArtifactAttachmentsRetriever
        extends TargetprocessAttachmentsAndCommentsRetriever<Attachment> {
    /**
     * Private, so instances are made only through retrieveAttachments.
     */
    private TargetprocessArtifactAttachmentsRetriever(ArtifactHandle handle, RestClient client,
            ToEntityValueConversion conversion) {
        super(handle, client, conversion, ArtifactFields.ATTACHMENTS);
    }

    public static List<Attachment> retrieveAttachments(ArtifactHandle handle, RestClient client,
            ToEntityValueConversion conversion) {
        return new TargetprocessArtifactAttachmentsRetriever(handle, client, conversion).retrieveAndConvert();
    }

    @Override
    protected String getRetrieveUrl(Long id) {
        // The id fills {number} and the template label fills {attributeType}, so an id of 42 with
        // a label of Attachments gives /Assignables/42/Attachments. The include list limits which
        // attachment properties come back, and orderby=Id keeps the order stable across pages.
        return UriUtil.replaceUriVariables(
                "/Assignables/{number}/{attributeType}?include=[Name,Size,Description,Date,Owner,Uri,ThumbnailUri,MimeType]&orderby=Id",
                id, template.getLabel());
    }

    @Override
    protected List<TargetprocessAttachment> retrieveResults(String url) {
        // Walks the result pages with the Targetprocess pagination strategy, taking each page's
        // items through getItems.
        return client.doGetPaged(url, TargetprocessAttachmentItems.class, new TargetprocessPaginationStrategy(),
                TargetprocessAttachmentItems::getItems);
    }
}
