/*
 * Turns the child relationships of a Salesforce object description into managed fields, and
 * collects attachment relationships to build a single attachments field at the end. Callers pass
 * each relationship to convertRelationship and then call addAttachmentsFieldIfPresent once,
 * because the attachments field depends on everything collected before it. The two steps share a
 * map from child object name to relationship name. Other relationships become a comments field, a
 * Google Docs web links field, or a read-only multi-value link field limited to the child's type.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.WebLinksFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.crud.SalesforceAllAttachmentsRetriever;
import com.selvovo.connector.salesforce.model.SalesforceSchemaRelationship;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class SalesforceRelationshipConverter {

    /**
     * Name of fields related to sobject with ContentDocument.
     */
    public static final String FILE_LINK_OBJECT_NAME = "ContentDocumentLink";
    public static final String EMAIL_MESSAGE_OBJECT_NAME = "EmailMessage";
    private static final String GOOGLE_DOCS_RELATIONSHIP = "GoogleDocs";

    /**
     * Keyed by child object name. The value is empty when the relationship has no name: the key
     * still counts for hasAttachments, but no property is written. A repeated child object
     * replaces the earlier entry.
     */
    private final Map<String, Optional<String>> attachmentRelationshipNames;
    private final ManagedFields managedFields;
    private final SalesforceCommentType commentType;
    private final Predicate<String> objectTypeIsSupported;

    /**
     * This is 2^31 bytes, one past Integer.MAX_VALUE, which is why it is a long.
     */
    private static final long TWO_GB = 2147483648L;

    SalesforceRelationshipConverter(ManagedFields managedFieldsInstance, SalesforceCommentType objectCommentType,
            Predicate<String> objectTypeIsSupported) {
        this.managedFields = managedFieldsInstance;
        this.commentType = objectCommentType;
        this.objectTypeIsSupported = objectTypeIsSupported;
        this.attachmentRelationshipNames = new HashMap<>();
    }

    void convertRelationship(SalesforceSchemaRelationship relationship) {
        if (relationship.isDeprecatedAndHidden()) {
            /* relationship not used anymore */
            return;
        }

        String childRelationshipObjectName = relationship.getChildSObject();
        String relationshipName = relationship.getRelationshipName();

        // Attachment relationships produce no field here; they are only recorded for
        // addAttachmentsFieldIfPresent.
        if (isAttachmentRelationship(childRelationshipObjectName, relationship.getField())) {
            attachmentRelationshipNames.put(childRelationshipObjectName, Optional.ofNullable(relationshipName));
        } else if (commentType.getRelationshipName().equals(relationshipName)) {
            managedFields.newFromExisting(SalesforceFieldBuilders.comments(commentType));
        } else if (GOOGLE_DOCS_RELATIONSHIP.equals(relationshipName)) {
            managedFields.newWebLinksField().identity(GOOGLE_DOCS_RELATIONSHIP).label("Google Docs").uniqueUris()
                    .readOnly();
        } else {
            addMultiLinkField(relationship);
        }
    }

    private boolean isAttachmentRelationship(String childRelationshipObjectName, String relationshipField) {
        // && binds tighter than ||, so this checks three object-and-field pairs:
        // Attachment.ParentId, ContentDocumentLink.LinkedEntityId or EmailMessage.ParentId. For
        // example, Attachment with OwnerId gives false and falls through to the other branches.
        return "Attachment".equals(childRelationshipObjectName)
                && "ParentId".equals(relationshipField)
                || FILE_LINK_OBJECT_NAME.equals(childRelationshipObjectName)
                        && "LinkedEntityId".equals(relationshipField)
                || EMAIL_MESSAGE_OBJECT_NAME.equals(childRelationshipObjectName) && "ParentId".equals(relationshipField);
    }

    private void addMultiLinkField(SalesforceSchemaRelationship relationship) {
        String childSObject = relationship.getChildSObject();
        String name = relationship.getRelationshipName();

        // Relationships to unsupported child types, or without a name, are dropped without a
        // field. The label strips every "__r", so "Orders__r" shows as "Orders".
        if (objectTypeIsSupported.test(childSObject) && name != null) {
            managedFields.newMultiValueArtifactLinkField().identity(name).label(name.replace("__r", "")).readOnly()
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, childSObject).create();
        }
    }

    void addAttachmentsFieldIfPresent(ValueWithLabel artifactType) {
        if (hasAttachments()) {
            AttachmentCollectionFieldBuilder builder = managedFields.newAttachmentsField().identity("Attachments")
                    .nonEmptyContent().maxSizeInBytes(TWO_GB).readOnly();
            addAttachmentsFieldProperties(builder, artifactType);
            builder.create();
        }
    }

    private boolean hasAttachments() {
        // EmailMessage is not checked here, so an email relationship alone adds no attachments
        // field. It only adds a property when one of these two is present.
        return attachmentRelationshipNames.containsKey("Attachment")
                || attachmentRelationshipNames.containsKey(FILE_LINK_OBJECT_NAME);
    }

    private void addAttachmentsFieldProperties(AttachmentCollectionFieldBuilder builder,
            ValueWithLabel artifactType) {
        addAttachmentRelationshipAsProperty(builder, SalesforceFieldProperties.ATTACHMENT_RELATIONSHIP_NAME,
                "Attachment");
        addAttachmentRelationshipAsProperty(builder, SalesforceFieldProperties.FILE_RELATIONSHIP_NAME,
                FILE_LINK_OBJECT_NAME);

        // The email relationship name is added only for Case, and only when the email-to-case
        // setting is on.
        if (SalesforceAllAttachmentsRetriever.isEmailToCaseSynchronizationEnabled()
                && "Case".equals(artifactType.getId())) {
            addAttachmentRelationshipAsProperty(builder, SalesforceFieldProperties.EMAIL_RELATIONSHIP_NAME,
                    EMAIL_MESSAGE_OBJECT_NAME);
        }
    }

    private void addAttachmentRelationshipAsProperty(AttachmentCollectionFieldBuilder builder,
            FieldPropertyKey<String> relationshipNamePropertyKey, String relatedObjectName) {
        if (attachmentRelationshipNames.containsKey(relatedObjectName)) {
            Optional<String> relationshipName = attachmentRelationshipNames.get(relatedObjectName);

            // The key may map to an empty Optional, in which case the property is left unset.
            if (relationshipName.isPresent()) {
                builder.property(relationshipNamePropertyKey, relationshipName.get());
            }
        }
    }

}
