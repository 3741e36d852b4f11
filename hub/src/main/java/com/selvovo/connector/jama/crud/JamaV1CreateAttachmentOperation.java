/*
 * Carries out the Jama REST v1 steps of attachment creation. It looks up the item, posts the name
 * and description metadata to the item's project attachment collection, and returns the Location
 * of the new record. It then uploads the file content by PUT to a given URL and links an
 * attachment id to the item. Each step returns the response status or location, and throws if that
 * value is null.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaAttachmentFieldsMetadata;
import com.selvovo.connector.jama.model.rest.JamaAttachmentId;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.model.rest.JamaRestRetrievedItem;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaV1CreateAttachmentOperation extends JamaCreateAttachmentOperation {
    @Inject
    private RestClient restClient;

    @Override
    protected JamaItem getItemById(final Long id) {
        final String url = "{#base}/items/{#$id}";
        // Throws NullPointerException if the response has no item.
        return Preconditions.checkNotNull(restClient
                .createGet(url)
                .execute(JamaRestRetrievedItem.class)
                .getPayload()
                .getItem());
    }

    @Override
    protected String createAttachmentMetadata(final Attachment attachment, final JamaItem item, final String name,
            @Nullable final String description) {
        final JamaAttachmentFieldsMetadata payload = new JamaAttachmentFieldsMetadata(name, description);
        JamaRestMetaResponse response = restClient.doPost(getAttachmentMetadataUrl(item), JamaRestMetaResponse.class,
                payload);
        String responseStatus = response.getStatus();
        // checkAttachmentCreated examines the response status for this name and item before the
        // location is read.
        checkAttachmentCreated(responseStatus, name, item);

        // The Location header is the new attachment's URL, from which callers can derive its id.
        return Preconditions.checkNotNull(response.getLocation());
    }

    @Override
    protected String sendAttachmentPayload(final String attachmentFileUrl, final StreamingMultipartPayload payload) {
        final RestRequest request = restClient.createPut(attachmentFileUrl);

        JamaRestMetaResponse response = request.execute(JamaRestMetaResponse.class, payload).getPayload();

        return Preconditions.checkNotNull(response.getStatus());
    }

    @Override
    protected String linkAttachmentToItem(final Long attachmentId) {
        JamaAttachmentId payload = new JamaAttachmentId(attachmentId);

        JamaRestMetaResponse response = restClient.doPost("{#base}/items/{#$id}/attachments?",
                JamaRestMetaResponse.class, payload);

        return Preconditions.checkNotNull(response.getStatus());
    }

    protected String getAttachmentMetadataUrl(final JamaItem item) {
        // For example, project 5 gives "{#base}/projects/5/attachments"; the {#base} placeholder
        // is left for the RestClient to expand.
        return "{#base}/projects/" + item.getProjectId() + "/attachments";
    }
}
