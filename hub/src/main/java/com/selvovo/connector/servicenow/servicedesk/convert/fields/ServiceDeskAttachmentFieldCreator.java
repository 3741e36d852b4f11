/*
 * Adds an attachments field to a table's schema only when a probe read of that table's attachments
 * is allowed. createIfPossible takes the table name from the type's id and asks
 * ServiceDeskRetrieveAttachmentsOperation for the first attachment through the shared RestClient.
 * On success it passes a newly built field to the consumer, and on a permission denial it logs a
 * warning and passes nothing. The field's size limit comes from a repository attribute given in
 * megabytes.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveAttachmentsOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskAttachmentFieldCreator {

    private static final long DEFAULT_MAX_ATTACHMENT_SIZE = 25; // MB
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskAttachmentFieldCreator.class);

    private final RestClient restClient;
    private final ArtifactRepository repository;

    public ServiceDeskAttachmentFieldCreator(ArtifactRepository artifactRepository, RestClient restClient) {
        this.repository = artifactRepository;
        this.restClient = restClient;
    }

    public void createIfPossible(ValueWithLabel type, boolean isFieldForQuerySearch,
            Consumer<Field<List<Attachment>>> consumer) {
        // Leave out the attachments field when reading an attachment of this table is denied
        String tableName = type.getId();
        // Each call makes a REST request for the probe. Only PermissionDeniedException is caught,
        // so any other failure from the probe reaches the caller.
        if (hasPermissionForAttachments(tableName)) {
            consumer.accept(newAttachmentsField(isFieldForQuerySearch));
        } else {
            LOGGER.warn(
                    "Attachments excluded from schema because at least one attachment for table {} was found "
                            + "that the user does not have permission to read, ensure correct ACLs for on sys_attachment",
                    tableName);
        }
    }

    private boolean hasPermissionForAttachments(String type) {
        // A new retriever is built for each probe and shares this creator's RestClient.
        ServiceDeskRetrieveAttachmentsOperation retriever = new ServiceDeskRetrieveAttachmentsOperation(restClient);
        try {
            retriever.retrieveFirstAttachment(type);
            return true;
        } catch (PermissionDeniedException e) {
            return false;
        }
    }

    private Field<List<Attachment>> newAttachmentsField(boolean isFieldForQuerySearch) {
        // Get the maximum attachment size
        long maxAttachmentSize = DEFAULT_MAX_ATTACHMENT_SIZE;
        // A null, empty or non-numeric attribute leaves the 25 MB default in place.
        String maxAttachmentSizeString = repository.getAttribute(ServiceDeskRepositorySchema.MAX_ATTACHMENT_SIZE);
        if (!Strings.isNullOrEmpty(maxAttachmentSizeString)) {
            try {
                // Megabytes are converted to bytes below, so 10 becomes 10 * 1024 * 1024 =
                // 10485760.
                maxAttachmentSize = Long.parseLong(maxAttachmentSizeString);
            } catch (NumberFormatException e) {
                LOGGER.warn("Maximum attachment size is not a valid number. Default of 25 MB will be used.");
            }
        }

        // Create the field
        AttachmentCollectionFieldBuilder fieldBuilder = Fields
                .newAttachmentsField().mapsTo(ArtifactFields.ATTACHMENTS).nonEmptyContent()
                .maxSizeInBytes(maxAttachmentSize * 1024 * 1024);

        // The field stays writable only for query search and is read-only otherwise.
        if (!isFieldForQuerySearch) {
            fieldBuilder.readOnly();
        }

        return fieldBuilder.create();
    }
}
