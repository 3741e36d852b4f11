/*
 * Attaches a file to an artifact through a chain of REST calls made with one injected client. It
 * reads the name and description from the attachment entity and fetches an upload URL. It then
 * posts the content as a multipart body, creates a Document entity, binds the uploaded file to
 * that Document by waiting on a suspend condition, and finally creates a link entity that points
 * at the artifact. Each step feeds the next: the upload URL serves both the upload and the
 * binding, and the Document id serves both the binding and the final link.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentCreationSchema;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Both fields are filled by injection, so an instance must come from the injector; one built with
 * new keeps them null.
 */
public class ClarizenCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

    @Inject
    private RestClient client;
    @Inject
    private Conversions conversions;

    @Override
    protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source) {
        // The conversion reads the attachment entity's values by schema field, and both the NAME
        // and DESCRIPTION values are converted to String.
        ToModelValueConversion conversion = conversions.forEntity(attachment);
        String fileName = conversion.<String> convertValueOf(ClarizenAttachmentCreationSchema.NAME).to(String.class);
        String description = conversion.<String> convertValueOf(ClarizenAttachmentCreationSchema.DESCRIPTION).to(
                String.class);
        // A missing file name fails here with a null pointer error before any network call is
        // made, while a null description is passed on.
        createAndLinkAttachment(source, artifactHandle, Preconditions.checkNotNull(fileName), description);
    }

    /**
     * Order matters: the file is uploaded to a fresh URL, then a Document object is created, then
     * the file is bound to that document, and only then is the document linked to the artifact.
     */
    private void createAndLinkAttachment(ContentSource source, ArtifactHandle artifactHandle, String fileName,
            @Nullable String description) {
        // The upload URL is fetched per attachment and reused by the link step, so both calls must
        // see the same value.
        String uploadUrl = getDynamicUploadUrl();
        uploadAttachment(uploadUrl, source, fileName);
        String externalId = createLogicalDocumentObjectAndRetrieveId(fileName, description);
        linkActualFileWithDocumentServerObject(uploadUrl, externalId, fileName);
        linkDocumentWithArtifact(externalId, ClarizenTypeIdUtility.buildTypeId(artifactHandle));
    }

    private String getDynamicUploadUrl() {
        // The response is read as a generic item, and a missing uploadUrl attribute fails with a
        // null pointer error, which stops the chain before any content is sent.
        ClarizenItem clarizenItem = client.doGet("/files/getUploadUrl", ClarizenItem.class);
        return Preconditions.checkNotNull(clarizenItem.getAttributeAsString("uploadUrl"));
    }

    private void uploadAttachment(String uploadUrl, ContentSource source, String fileName) {
        RestRequest request = client.createPost(uploadUrl);
        // The URI is set explicitly from the absolute upload URL so the request targets that
        // address as given.
        request.setURI(URI.create(uploadUrl));
        request.execute(Void.class, getContentPayload(source, fileName));
    }

    private StreamingMultipartPayload getContentPayload(ContentSource source, String fileName) {
        StreamingMultipartPayload payload = StreamingMultipartPayload.create();
        // The content goes as a single part named file, carries the file name, and is streamed
        // from the source.
        payload.addPart("file", fileName, source);
        return payload;
    }

    private String createLogicalDocumentObjectAndRetrieveId(String fileName, @Nullable String description) {
        ClarizenItem clarizenItem = buildAttachmentItem(fileName, description);
        ClarizenItem response = client.doPost("/data/CreateAndRetrieve", ClarizenItem.class, clarizenItem);

        // Fails with a null pointer error if the response carries no entity id, before any linking
        // is attempted.
        return Preconditions.checkNotNull(response.getIdFromMapAttribute("entity"));
    }

    private ClarizenItem buildAttachmentItem(String fileName, @Nullable String description) {
        ClarizenItem entity = new ClarizenItem();
        ClarizenItem clarizenItem = new ClarizenItem();
        // The Id value /Document names the type of entity to create, and the new entity's real id
        // is read back from the response's entity attribute.
        entity.setAttribute("Id", "/Document");
        entity.setAttribute(ClarizenAttachmentCreationSchema.NAME.getIdentity(), fileName);
        // Description may be null and is set as is.
        entity.setAttribute(ClarizenAttachmentCreationSchema.DESCRIPTION.getIdentity(), description);
        // The entity is nested under an entity key, the same shape used for the second
        // CreateAndRetrieve post in buildLinkArtifactItem.
        clarizenItem.setAttribute("entity", entity);
        return clarizenItem;
    }

    @VisibleForTesting
    void linkActualFileWithDocumentServerObject(String uploadUrl, String externalId, String fileName) {
        ClarizenItem linkRequest = new ClarizenItem();
        ClarizenItem fileInformation = new ClarizenItem();
        linkRequest.setAttribute("documentId", externalId);
        linkRequest.setAttribute("uploadUrl", uploadUrl);
        fileInformation.setAttribute("storage", "Server");
        fileInformation.setAttribute("fileName", fileName);
        linkRequest.setAttribute("fileInformation", fileInformation);
        ClarizenSuspendCondition condition = new ClarizenFileHasBeenLinkedWithDocumentServerObject(linkRequest, client);
        // await returns false once its delays run out without the condition holding, and the
        // suspender has already logged the failure as a warning, so this step turns that result
        // into a ConnectorException with the condition's message.
        if (!new ClarizenGuardedSuspender().await(condition)) {
            throw new ConnectorException(condition.failureMessage());
        }
    }

    private void linkDocumentWithArtifact(String documentExternalId, String artifactExternalId) {
        ClarizenItem postBody = buildLinkArtifactItem(documentExternalId, artifactExternalId);
        RestRequest request = client.createPost("/data/CreateAndRetrieve");
        // Creates a link entity joining the document id to the artifact's type id.
        request.execute(Void.class, postBody);
    }

    private ClarizenItem buildLinkArtifactItem(String documentExternalId, String artifactExternalId) {
        ClarizenItem entity = new ClarizenItem();
        ClarizenItem linkArtifactItem = new ClarizenItem();

        // WorkItemAttachmentLink is the type of link entity created, with Document holding the
        // Document id and Entity holding the artifact type id built in createAndLinkAttachment.
        entity.setAttribute("Id", "/WorkItemAttachmentLink");
        entity.setAttribute("Document", documentExternalId);
        entity.setAttribute("Entity", artifactExternalId);

        linkArtifactItem.setAttribute("entity", entity);
        return linkArtifactItem;
    }
}
