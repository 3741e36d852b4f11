/*
 * Decides whether a comment field is added to the schema, and with which settings. The constructor
 * scans the retrieved field metadata once and keeps three optional matches: the outbound comment
 * list field, the public write field and the private write field. Their names come from
 * ServiceDeskCommentFieldNames, read from the repository. createIfPossible then runs a chain of
 * checks on these matches. The checks look at the enable setting, field types and the list field's
 * depends-on string, and, when autodetected, probe read permission over REST. Each failed check
 * logs its own warning. Only if all pass is a field built.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveCommentsOperation;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskEnableCommentOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the comments field during schema creation only if it is both supported and valid (regardless of its
 * possibility of being autodetected or manually set by the user); otherwise the field will be excluded.
 */
public class ServiceDeskCommentFieldCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskCommentFieldCreator.class);

    @VisibleForTesting
    static final String TYPE_JOURNAL_LIST = "journal_list";

    @VisibleForTesting
    static final String TYPE_JOURNAL_INPUT = "journal_input";

    /**
     * Outbound list field; when empty, validation fails and no comment field is created.
     */
    private Optional<ServiceDeskFieldMetadata> commentListFieldForRetrieve = Optional.empty();

    /**
     * When this and the private write field are both empty, the created field is read-only.
     */
    private Optional<ServiceDeskFieldMetadata> commentWriteFieldForCreate = Optional.empty();

    private Optional<ServiceDeskFieldMetadata> privateCommentWriteFieldForCreate = Optional.empty();

    private final RestClient restClient;

    private final ArtifactRepository repository;

    public ServiceDeskCommentFieldCreator(List<ServiceDeskFieldMetadata> retrievedMetadata, RestClient restClient,
            ArtifactRepository repository) {
        this.restClient = restClient;
        this.repository = repository;
        // Must follow the repository assignment, because the name lookups read repository
        // attributes.
        searchForCommentFields(retrievedMetadata);
    }

    /**
     * Each metadata item is tested against all three names, so one item may fill more than one
     * slot. If several items share a name, the last one in the list wins. The returned instance is
     * ignored by the constructor.
     */
    private ServiceDeskCommentFieldCreator searchForCommentFields(List<ServiceDeskFieldMetadata> retrievedMetadata) {
        for (ServiceDeskFieldMetadata metadataItem : retrievedMetadata) {
            if (isCommentFieldInMetadata(ServiceDeskCommentFieldNames.getCommentFieldName(repository), metadataItem)) {
                commentListFieldForRetrieve = Optional.of(metadataItem);
            }
            if (isCommentFieldInMetadata(ServiceDeskCommentFieldNames.getPublicCommentCreationFieldName(repository),
                    metadataItem)) {
                commentWriteFieldForCreate = Optional.of(metadataItem);
            }
            if (isCommentFieldInMetadata(ServiceDeskCommentFieldNames.getPrivateCommentCreationFieldName(repository),
                    metadataItem)) {
                privateCommentWriteFieldForCreate = Optional.of(metadataItem);
            }
        }
        return this;
    }

    /**
     * A null name, meaning that setting was left blank while another was set, matches no item, so
     * its slot stays empty.
     */
    private boolean isCommentFieldInMetadata(@Nullable String commentField, ServiceDeskFieldMetadata metadataItem) {
        return commentField != null && commentField.equals(metadataItem.getName());
    }

    /**
     * The supplier is only called once validation passes, so no builder exists for an invalid
     * setup. Validation also guarantees the list field is present, which setDependentFields relies
     * on.
     */
    public void createIfPossible(ValueWithLabel type,
            Supplier<DefaultFieldBuilder<List<Comment>>> newCommentField) {
        if (!isCommentFieldValid(type)) {
            return;
        }

        DefaultFieldBuilder<List<Comment>> builder = newCommentField.get();
        setDependentFields(builder);
        // With no write field found, comments can be read but not created.
        if (!commentWriteFieldForCreate.isPresent() && !privateCommentWriteFieldForCreate.isPresent()) {
            builder.readOnly();
        }
        builder.create();
    }

    /**
     * The &= operator does not short-circuit, so every check runs and logs its own warning even
     * after an earlier one fails. The permission probe therefore may still make a REST call when
     * the result is already false.
     */
    private boolean isCommentFieldValid(ValueWithLabel type) {
        boolean isValid = isCommentFieldEnabled();
        isValid &= isOutboundCommentsFieldPresent();
        if (commentListFieldForRetrieve.isPresent()) {
            ServiceDeskFieldMetadata commentListField = commentListFieldForRetrieve.get();
            isValid &= isCommentFieldTypeValid(commentListField);
            isValid &= areDependentFieldsValid(commentListField.getDependsOn());
            if (arePermissionsAutodetected()) { // Only check permissions if the user is using autodetected
                isValid &= arePermissionsValid(type, commentListField);
            }
        }
        return isValid;
    }

    private boolean isCommentFieldEnabled() {
        ValueWithLabel enablement = repository.getAttribute(ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD);
        // A null or any other value counts as enabled; only the disabled option turns comments
        // off.
        return !ServiceDeskEnableCommentOptionsOperation.COMMENTS_DISABLED.equals(enablement);
    }

    private boolean arePermissionsAutodetected() {
        ValueWithLabel enablement = repository.getAttribute(ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD);
        // Any value other than autodetected, including a manual setting, skips the permission
        // probe.
        return ServiceDeskEnableCommentOptionsOperation.COMMENTS_AUTODETECTED.equals(enablement);
    }

    private boolean isOutboundCommentsFieldPresent() {
        if (!commentListFieldForRetrieve.isPresent()) {
            LOGGER.warn(
                    "Comments not supported: no field found for Comment Field (Outbound). See help docs for details of how to configure comments in ServiceNow.");
            return false;
        }
        return true;
    }

    private boolean isCommentFieldTypeValid(ServiceDeskFieldMetadata commentListField) {
        if (!TYPE_JOURNAL_LIST.equals(commentListField.getType())) {
            LOGGER.warn(
                    "Comments not supported: Comment Field (Outbound) is not of type journal list. See help docs for details of how to configure comments in ServiceNow");
            return false;
        }
        return true;
    }

    /**
     * All five checks run and report independently; the result is true only if each returns true.
     */
    private boolean areDependentFieldsValid(@Nullable String dependentFields) {
        boolean isValid = true;
        isValid &= verifyDependentFieldsNotEmpty(dependentFields);
        isValid &= verifyPublicInboundCommentsFieldHasValidDependency(dependentFields);
        isValid &= verifyPublicInboundCommentsFieldHasCorrectType();
        isValid &= verifyPrivateInboundCommentsFieldHasValidDependency(dependentFields);
        isValid &= verifyPrivateInboundCommentsFieldHasCorrectType();
        return isValid;
    }

    private boolean verifyDependentFieldsNotEmpty(@Nullable String dependentFields) {
        // Both null and "" fail; later dependency checks skip null so it is reported only here.
        if (dependentFields == null || dependentFields.isEmpty()) {
            LOGGER.warn(
                    "Comments on supported field Comment Field (Outbound) has no dependent values. See help docs for details of how to configure comments in ServiceNow.");
            return false;
        }
        return true;
    }

    private boolean verifyPublicInboundCommentsFieldHasValidDependency(@Nullable String dependentFields) {
        // Uses substring matching on the depends-on string. For example, "comments,work_notes"
        // passes for names "comments" and "work_notes". Any name that appears inside the string
        // passes too.
        if (commentWriteFieldForCreate.isPresent() && dependentFields != null
                && !dependentFields.contains(commentWriteFieldForCreate.get().getName())) {
            LOGGER.warn(
                    "Public Comments Field (Inbound) does not have dependency on Comments Field (Outbound). See help docs for details of how to configure comments in ServiceNow.");
            return false;
        }
        return true;
    }

    private boolean verifyPublicInboundCommentsFieldHasCorrectType() {
        // An absent public write field is allowed; only a present one with the wrong type fails.
        if (commentWriteFieldForCreate.isPresent()
                && !TYPE_JOURNAL_INPUT.equals(commentWriteFieldForCreate.get().getType())) {
            LOGGER.warn(
                    "Public Comments Field (Inbound) does not have type journal_input. See help docs for details of how to configure comments in ServiceNow.");
            return false;
        }
        return true;
    }

    private boolean verifyPrivateInboundCommentsFieldHasValidDependency(@Nullable String dependentFields) {
        // Same substring rule as the public check, applied to the private write field's name.
        if (privateCommentWriteFieldForCreate.isPresent() && dependentFields != null
                && !dependentFields.contains(privateCommentWriteFieldForCreate.get().getName())) {
            LOGGER.warn(
                    "Private Comments Field (Inbound) does not have dependency on Comments Field (Outbound). See help docs for details of how to configure comments in ServiceNow.");
            return false;
        }
        return true;
    }

    private boolean verifyPrivateInboundCommentsFieldHasCorrectType() {
        // An absent private write field is allowed; only a present one with the wrong type fails.
        if (privateCommentWriteFieldForCreate.isPresent()
                && !TYPE_JOURNAL_INPUT.equals(privateCommentWriteFieldForCreate.get().getType())) {
            LOGGER.warn(
                    "Private Comments Field (Inbound) does not have type journal_input. See help docs for details of how to configure comments in ServiceNow.");
            return false;
        }
        return true;
    }

    private boolean arePermissionsValid(ValueWithLabel type, ServiceDeskFieldMetadata commentListField) {
        // read permission is checked by retrieving the first comment
        String dependentFields = commentListField.getDependsOn();
        if (dependentFields == null) {
            // already reported by verifyDependentFieldsNotEmpty
            return false;
        }
        // The type id and the depends-on string are passed to a probe that retrieves the first
        // comment; denial of that read excludes comments.
        if (!hasPermissionForComments(type.getId(), dependentFields)) {
            String tableName = new JournalEntry().getTableName();
            LOGGER.warn(
                    "Comments excluded from schema because at least one journal entry for table {} was found that the user does not have permission to read, ensure correct ACLs on table sys_journal_field",
                    tableName);
            return false;
        }
        return true;
    }

    /**
     * A new retrieve operation is built for each probe. Only PermissionDeniedException maps to
     * false; any other exception from the call propagates out of createIfPossible.
     */
    private boolean hasPermissionForComments(String type, String dependentFields) {
        ServiceDeskRetrieveCommentsOperation commentsRetriever = new ServiceDeskRetrieveCommentsOperation(restClient);
        try {
            commentsRetriever.retrieveFirstComment(type, dependentFields);
            return true;
        } catch (PermissionDeniedException e) {
            return false;
        }
    }

    private void setDependentFields(DefaultFieldBuilder<List<Comment>> builder) {
        // checkNotNull throws NullPointerException on a null depends-on value. Validation already
        // rejects null, so a builder reached after passing checks has a value here.
        builder.property(ServiceDeskConstants.FIELD_PROPERTY_COMMENT_LIST_DEPENDENT_FIELDS,
                Preconditions.checkNotNull(commentListFieldForRetrieve.get().getDependsOn()));
    }

}
