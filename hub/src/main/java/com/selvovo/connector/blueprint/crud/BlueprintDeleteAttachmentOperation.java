/*
 * Deletes a stored attachment from a Blueprint artifact over REST, then publishes the artifact's
 * pending changes. The delete and the publish are treated as one unit. If either step throws a
 * ConnectorException, the artifact's pending changes are discarded and the same exception is
 * rethrown to the caller.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import javax.inject.Inject;

public class BlueprintDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

    @Inject
    private BlueprintRestClient blueprintRestClient;
    /**
     * Keeps no per-call state, so one instance serves every call of this operation.
     */
    private final BlueprintDiscardChangesOperation discardChangesOperation = new BlueprintDiscardChangesOperation();

    @Override
    protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment) {
        // Synthetic attachments, such as the diagram image built during retrieval, are rejected
        // with IllegalArgumentException before any request is sent.
        Preconditions.checkArgument(!attachment.isSynthetic(), "Unable to delete synthetic attachment %s", attachment);

        RestClient restClient = blueprintRestClient.getRestClient();
        deleteAttachmentWithRestClient(artifactHandle, attachment, restClient);
    }

    @VisibleForTesting
    void deleteAttachmentWithRestClient(ArtifactHandle artifactHandle, Attachment attachment, RestClient restClient) {
        try {
            deleteAttachmentInternal(artifactHandle, attachment, restClient);
        } catch (ConnectorException ce) {
            // Cleanup runs before the rethrow, so the caller still receives the original failure
            // after the discard.
            discardChangesOperation.discard(artifactHandle, restClient);
            throw ce;
        }
    }

    private void deleteAttachmentInternal(ArtifactHandle artifactHandle, Attachment attachment, RestClient restClient) {
        String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);
        String url = new BlueprintArtifactUrlBuilder().forArtifact(artifactHandle).forAttachment(attachmentId)
                .toAttachmentUrl();
        restClient.createDelete(url).execute(Void.class);

        // Runs only if the DELETE returned without an exception. A ConnectorException thrown here
        // also reaches the discard in deleteAttachmentWithRestClient.
        new BlueprintPublishChangesOperation(restClient).publish(artifactHandle);
    }

}
