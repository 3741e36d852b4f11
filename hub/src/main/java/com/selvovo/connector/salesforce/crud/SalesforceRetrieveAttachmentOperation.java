/*
 * Streams the content of one artifact attachment into a sink, choosing how to fetch it from the
 * attachment's type attribute. An ATTACHMENT is read directly from its stored location. A FILE
 * needs two requests. The first is a query for the VersionData path of the latest ContentVersion
 * of the document. The second is a GET on that path resolved against the repository location. Both
 * fetches ask for octet-stream content and write it into the sink.
 */
package com.selvovo.connector.salesforce.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.model.query.SalesforceObjectQueryResponse;
import com.selvovo.connector.salesforce.options.SalesforceAttachmentTypes;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

public class SalesforceRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    protected ArtifactRepository repository;

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachmentHandle,
            ContentSink contentSink) throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

        String attachmentType = attachmentHandle
                .getAttributeChecked(SalesforceFieldTemplates.ATTACHMENT_TYPE);
        // valueOf throws IllegalArgumentException for a name that matches no constant, before the
        // switch runs. The default branch is therefore reached only by constants other than
        // ATTACHMENT and FILE.
        switch (SalesforceAttachmentTypes.valueOf(attachmentType)) {
        case ATTACHMENT:
            retrieveAttachmentAttachment(attachmentHandle, contentSink);
            break;
        case FILE:
            retrieveFileAttachment(attachmentHandle, contentSink);
            break;
        default:
            throw new IllegalArgumentException(
                    MessageFormat.format(
                            "Found attachment with type {0}. Only types {1} and {2} are supported.",
                            attachmentType,
                            SalesforceAttachmentTypes.ATTACHMENT,
                            SalesforceAttachmentTypes.FILE));
        }

    }

    private void retrieveAttachmentAttachment(Attachment attachmentHandle, ContentSink contentSink) {
        String attachmentLocationAsString = attachmentHandle
                .getAttributeChecked(AttachmentFields.LOCATION)
                        .toASCIIString();

        // The Accept header requests raw bytes, which are passed into the sink without going
        // through an object model.
        client.createGet(attachmentLocationAsString).httpHeader("Accept", "application/octet-stream")
                .executeStreamInto(contentSink);
    }

    private void retrieveFileAttachment(Attachment attachmentHandle, ContentSink contentSink) {
        // The SOQL text is appended to the query endpoint as the q parameter.
        String query = "/query/?q=" + generateVersionDataQuery(attachmentHandle);

        SalesforceObject versionData = retrieveVersionData(attachmentHandle, query);

        // checkNotNull throws NullPointerException if the record carries no VersionData value,
        // which stops the method before a bad URL is built.
        String versionDataPath = Preconditions.checkNotNull(versionData
                .getStringAttribute("VersionData"));

        // VersionData holds a path, so it is appended to the repository's normalized location.
        // URI.create throws IllegalArgumentException if the joined text is not a valid URI.
        String versionDataUrl = URI
                .create(repository.getNormalizedLocation().toASCIIString() + versionDataPath).toASCIIString();

        client.createGet(versionDataUrl).httpHeader("Accept", "application/octet-stream")
                .executeStreamInto(contentSink);
    }

    private String generateVersionDataQuery(Attachment attachmentHandle) {

        // Restricting to the document ID and IsLatest true should leave one row even when a file
        // has several versions.
        return new SalesforceSoqlQuery().select("VersionData")
                .from("ContentVersion")
                .whereEquals("ContentDocumentId",
                        attachmentHandle.getAttributeChecked(AttachmentFields.ID))
                .whereEquals("IsLatest", true)
                .constructQuery();

    }

    private SalesforceObject retrieveVersionData(Attachment attachmentHandle, String url) {
        List<SalesforceObject> versionDataList = client.doGetPaged(url,
                SalesforceObjectQueryResponse.class,
                new SalesforcePaginationStrategy(),
                (Function<SalesforceObjectQueryResponse, List>) SalesforceObjectQueryResponse::getRecords);
        // An empty result means no current version exists for this document ID, and it is reported
        // as a missing attachment.
        if (versionDataList.isEmpty()) {
            throw new AttachmentNotFoundException(
                    MessageFormat.format(
                            "Failed to find attachment: {0}. It may have been deleted.",
                            attachmentHandle));
        }

        // More than one row breaks the one-latest-version rule and is treated as a connector
        // failure. Two rows, for example, give the message "Found 2".
        if (versionDataList.size() != 1) {
            throw new ConnectorException(
                    MessageFormat
                            .format("Expected exactly one latest version for attachment {0}. Found {1}",
                                    attachmentHandle,
                                    versionDataList.size()));
        }
        return versionDataList.get(0);
    }
}
