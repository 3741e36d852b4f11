/*
 * Checks a ServiceNow service desk repository's settings by running three checks in order: a live
 * test query against the instance, then the maximum attachment size, then the comment-field
 * pairing. The two attribute checks add errors to the shared ValidationStatus and never stop
 * early. Because the connection check runs first and its failure is thrown, neither attribute
 * check runs after a failed connection.
 */
package com.selvovo.connector.servicenow.servicedesk.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;

import javax.inject.Inject;

public class ServiceDeskValidateRepositoryOperation extends ValidateRepositoryOperation {

    /**
     * Supplied by field injection and used only by the connection check.
     */
    @Inject
    private RestClient client;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        // Any failure of this request propagates as an exception rather than as a validation
        // error.
        validateConnection();
        // The attribute checks run in turn, so one configuration can collect errors from both.
        validateAttachmentSize(repository, validationStatus);
        validateCommentFields(repository, validationStatus);
    }

    private void validateConnection() {
        // Requests a single sys_id from sys_user, the smallest query that proves the URL and
        // credentials work.
        String url = new ServiceDeskTableApiUrlBuilder().withoutEncoding().table("sys_user")
                .limitResults(1L).limitToFields(ServiceDeskFields.SYS_ID.getIdentity()).toQueryUrl();
        // Only whether the request succeeds matters; the response is requested as Void, so its
        // content is not used.
        client.createGet(url).execute(Void.class);
    }

    private void validateAttachmentSize(ArtifactRepository repository, ValidationStatus validationStatus) {
        String attachmentSize = repository.getAttribute(ServiceDeskRepositorySchema.MAX_ATTACHMENT_SIZE);

        // An empty value is allowed; only non-empty values must parse as a long.
        if(!Strings.isNullOrEmpty(attachmentSize)) {
            try {
                // Only parsing is checked: "2048" and "-1" pass, while "1.5", "2 MB" or " 10"
                // (with a leading space) throw.
                Long.parseLong(attachmentSize);
            } catch(NumberFormatException e) {
                // The parse exception is attached as the cause, and the error is tied to the
                // attachment size field.
                validationStatus.addError("Maximum attachment size is not a valid number." , e
                        , new Field[]{ServiceDeskRepositorySchema.MAX_ATTACHMENT_SIZE});
            }
        }
    }

    private void validateCommentFields(ArtifactRepository repository, ValidationStatus validationStatus) {
    	// Both checks can fire, each adding its own error naming the outbound comment field.
    	if (privateInboundCommentsFieldWithNoOutboundFieldValue(repository)) {
            // For example, a private inbound field set with an empty outbound comment field marks
            // both fields with this error.
            validationStatus.addError("Private Comment Field (Inbound) set, but no value for Comment Field (Outbound). Please see Connector Docs for additional information on setting custom comment fields.",
    				new Field[]{ServiceDeskRepositorySchema.PRIVATE_COMMENT_CREATION_FIELD, ServiceDeskRepositorySchema.COMMENT_FIELD});
    	}
    	if (publicInboundCommentsFieldWithNoOutboundFieldValue(repository)) {
            validationStatus.addError("Public Comment Field (Inbound) set, but no value for Comment Field (Outbound). Please see Connector Docs for additional information on setting custom comment fields.",
    				new Field[]{ServiceDeskRepositorySchema.PUBLIC_COMMENT_CREATION_FIELD, ServiceDeskRepositorySchema.COMMENT_FIELD});
    	}
    }

    private boolean privateInboundCommentsFieldWithNoOutboundFieldValue(ArtifactRepository repository) {
        // True only when the private inbound field has a value and the outbound comment field is
        // null or empty; an empty inbound field never triggers the error.
        return !Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.PRIVATE_COMMENT_CREATION_FIELD))
                && Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.COMMENT_FIELD));
    }

    private boolean publicInboundCommentsFieldWithNoOutboundFieldValue(ArtifactRepository repository) {
        // This check shares COMMENT_FIELD with the private check, so filling that one field clears
        // both errors.
        return !Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.PUBLIC_COMMENT_CREATION_FIELD))
                && Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.COMMENT_FIELD));
    }
}
