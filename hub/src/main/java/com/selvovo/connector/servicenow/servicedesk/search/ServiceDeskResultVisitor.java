/*
 * Turns one page of ServiceNow search results into partial artifacts and hands each one to the
 * search visitor. For each non-empty page, acceptResponse gathers the page's sys ids and makes one
 * attachment lookup and one comment lookup for the whole page. Both lookups are grouped into
 * multimaps keyed by record sys id. acceptResult then builds a revision from those maps and fills
 * type, sys id, summary, formatted id and revision on a fresh builder. Permission denials during
 * either lookup give an empty map, so those records simply lack attachments or comments.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveAttachmentsOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveCommentsOperation;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.model.Record;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskAttachment;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskRevision;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskSyntheticFieldUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Each instance serves one search over a single type; every collaborator is fixed at construction,
 * and the only state kept between calls is the immutable configuration.
 */
class ServiceDeskResultVisitor extends PageVisitor<ResultList.ServiceDeskArtifactList> {

    private final ValueWithLabel type;
    /**
     * Receives one partial artifact builder per record, in the page's record order.
     */
    private final SearchArtifactOperation.SearchResultVisitor visitor;
    /**
     * Supplies the summary and formatted id fields and the attachments check; the comment lookup
     * fetches its own schema for the type instead of using this one.
     */
    private final Schema artifactSchema;
    private final ArtifactService service;
    private final Conversions conversions;
    private final ServiceDeskPartialArtifactBuilderProvider partialArtifactBuilderProvider;
    private final ServiceDeskRetrieveCommentsOperation commentsRetriever;
    private final ServiceDeskRetrieveAttachmentsOperation attachmentsRetriever;

    ServiceDeskResultVisitor(ArtifactService service, Conversions conversions,
            ServiceDeskPartialArtifactBuilderProvider partialArtifactBuilderProvider, ValueWithLabel type,
            Schema artifactSchema, ServiceDeskRetrieveCommentsOperation commentsRetriever,
            ServiceDeskRetrieveAttachmentsOperation attachmentsRetriever,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        this.type = type;
        this.visitor = visitor;
        this.artifactSchema = artifactSchema;
        this.service = service;
        this.conversions = conversions;
        this.partialArtifactBuilderProvider = partialArtifactBuilderProvider;
        this.attachmentsRetriever = attachmentsRetriever;
        this.commentsRetriever = commentsRetriever;
    }

    @Override
    public void acceptResponse(ResultList.ServiceDeskArtifactList response) {
        List<ServiceDeskArtifact> records = response.getRecords();
        // An empty page makes no remote calls and reports nothing.
        if (!records.isEmpty()) {
            // Fetching by the page's sys ids makes one attachment call and one comment call per
            // page rather than two per record.
            List<String> sysIds = records.stream().map(Record::getSysId).collect(Collectors.toList());
            Multimap<String, ServiceDeskAttachment> attachmentMap = fetchAttachmentMetadata(sysIds, type.getId());
            Multimap<String, JournalEntry> commentMap = fetchCommentMetadata(sysIds);
            records.forEach(record -> acceptResult(record, attachmentMap, commentMap));
        }
    }

    private Multimap<String, JournalEntry> fetchCommentMetadata(List<String> sysIds) {
        Multimap<String, JournalEntry> multimap = ArrayListMultimap.create();

        // The comment schema is resolved with the current type set as a scope attribute; the local
        // artifactSchema hides the field of the same name.
        ArtifactSchemaScope schemaScope = service.getArtifactSchemaScope();
        schemaScope.setAttribute(ServiceDeskFields.TYPE, type);
        Schema artifactSchema = service.getArtifactSchema(schemaScope);
        Field<?> commentField = artifactSchema.getField(ArtifactFields.COMMENTS);
        // If the type's schema has no comments field, no request is made and every record gets an
        // empty comment list.
        if (commentField != null) {
            // The comment field's dependent-field property is passed through unchanged to the
            // retriever as the list of fields to fetch.
            String commentFields = commentField
                    .getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_COMMENT_LIST_DEPENDENT_FIELDS);
            try {
                List<JournalEntry> retrievedComments =
                        commentsRetriever.retrieveCommentsWithOnlyRevisionMetadata(sysIds, commentFields);
                for (JournalEntry journalEntry : retrievedComments) {
                    // Entries are keyed by element id, which createRevision looks up with the
                    // record's sys id.
                    multimap.put(journalEntry.getElementId(), journalEntry);
                }
            } catch (PermissionDeniedException e) {
                // A permission denial yields an empty map, so the search carries on and the
                // records are reported without comments.
                multimap.clear();
            }
        }
        return multimap;
    }

    private Multimap<String, ServiceDeskAttachment> fetchAttachmentMetadata(List<String> sysIds, String typeId) {
        Multimap<String, ServiceDeskAttachment> multimap = ArrayListMultimap.create();
        // Only the presence of the attachments field in the schema is checked here.
        if (hasAttachmentFieldWithReadPermission(artifactSchema)) {
            try {
                List<ServiceDeskAttachment> retrievedAttachments =
                        attachmentsRetriever.retrieveAttachmentsMultiple(sysIds, typeId);
                for (ServiceDeskAttachment serviceDeskAttachment : retrievedAttachments) {
                    // Attachments are keyed by the sys id of the record they belong to, matching
                    // the key used in createRevision.
                    multimap.put(serviceDeskAttachment.getTableSysId(), serviceDeskAttachment);
                }
            } catch (PermissionDeniedException e) {
                multimap.clear();
            }
        }
        return multimap;

    }

    private boolean hasAttachmentFieldWithReadPermission(Schema schema) {
        return schema.hasField(ArtifactFields.ATTACHMENTS);
    }

    @VisibleForTesting
    void acceptResult(ServiceDeskArtifact result, Multimap<String, ServiceDeskAttachment> attachmentMap,
            Multimap<String, JournalEntry> commentMap) {
        ServiceDeskRevision revisionModel = createRevision(result, attachmentMap, commentMap);
        Field<?> summaryField = artifactSchema.getFieldChecked(ArtifactFields.SUMMARY);
        Field<?> formattedIdField = artifactSchema.getFieldChecked(ArtifactFields.FORMATTED_ID);
        // The builder is created with the revision, summary and formatted id fields, which are the
        // attributes applied below.
        PartialArtifactBuilder builder = partialArtifactBuilderProvider
                .providePartialArtifactBuilder(ServiceDeskFields.REVISION, summaryField, formattedIdField);
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        // The type attribute receives the table class name the record reports for the searched
        // type id.
        apply(ServiceDeskFields.TYPE, conversion, result.getTableClassName(type.getId()));
        setAttribute(ServiceDeskFields.SYS_ID, result, conversion);
        // Goes through setAttribute, so a synthetic summary takes the sys id and an empty summary
        // gets a fallback value.
        setAttribute(summaryField, result, conversion);
        // The whole record, not a single field value, is passed to the conversion for the
        // formatted id.
        apply(formattedIdField, conversion, result);
        apply(ServiceDeskFields.REVISION, conversion, revisionModel);
        // The builder is handed over only after all five attributes are applied.
        visitor.accept(builder);
    }

    private ServiceDeskRevision createRevision(ServiceDeskArtifact result,
            Multimap<String, ServiceDeskAttachment> attachmentMap, Multimap<String, JournalEntry> commentMap) {
        String sysId = (String) result.getFieldValue(ServiceDeskFields.SYS_ID);
        ServiceDeskRevision.Builder builder = ServiceDeskRevision.builder();
        // ArrayListMultimap returns a List view for any key, which makes the cast hold; a sys id
        // with no entries gives an empty list.
        List<ServiceDeskAttachment> attachments = (List<ServiceDeskAttachment>) attachmentMap.get(sysId);
        if (attachments != null) {
            builder.withAttachments(attachments);
        }

        List<JournalEntry> comments = (List<JournalEntry>) commentMap.get(sysId);
        if (comments != null) {
            builder.withComments(comments);
        }
        // The modification count is read from the record, which relies on sys_mod_count being
        // among the queried fields.
        builder.withModCount(result);
        return builder.build();
    }

    private <V> void setAttribute(Field<V> field, ServiceDeskArtifact artifact, ToEntityValueConversion conversion) {
        Object oValue = null;
        // Synthetic summary or formatted id fields have no column of their own, so they show the
        // record's sys id.
        if (ServiceDeskSyntheticFieldUtils.isSyntheticSummaryOrFormattedId(field)) {
            oValue = artifact.getSysId();
        } else {
            oValue = artifact.getFieldValue(field);
            oValue = ensureSummaryHasValue(field, artifact, oValue);
        }
        apply(field, conversion, oValue);
    }

    <V> void apply(Field<V> field, ToEntityValueConversion conversion, @Nullable Object oValue) {
        conversion.convert(oValue).applyTo(field);
    }

    @Nullable
    <V> Object ensureSummaryHasValue(Field<V> field, ServiceDeskArtifact artifact, @Nullable Object oValue) {
        FieldTemplate<V> fieldTemplate = field.getFieldTemplate();
        Object value = oValue;
        // Only a null value on a field whose template is the standard summary is replaced: a
        // record without a summary becomes its user_name attribute, or "<unknown>" when that is
        // also absent.
        if (value == null && fieldTemplate != null && StandardFields.SUMMARY.equals(fieldTemplate.getStandardField())) {
            Object userName = artifact.getAttributes().get("user_name");
            value = userName == null ? "<unknown>" : userName;
        }
        return value;
    }
}
