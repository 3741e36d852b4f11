/*
 * Deletes a single attachment blob of an artifact with one DELETE request, either from an
 * attachment model or from two raw identifiers.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;

class QaSymphonyAttachmentsRemover {

    private final RestClient client;

    QaSymphonyAttachmentsRemover(RestClient client) {
        this.client = client;
    }

    void removeAttachment(QaSymphonyAttachment attachment) {
        // Both the owning object id and the attachment id are null-checked before the request, so
        // a model missing either throws NullPointerException and nothing is deleted.
        removeAttachment(Preconditions.checkNotNull(attachment.getObjectId()).toString(),
                Preconditions.checkNotNull(attachment.getId()).toString());
    }

    void removeAttachment(String artifactId, String attachmentId) {
        // The artifact id and attachment id are passed in the same order as their named
        // placeholders appear in the path.
        client.createDelete("{#base}/projects/{#project}/{#type}/{artifactId}/blob-handles/{attachmentId}", artifactId,
                attachmentId).execute(Void.class);
    }

}
