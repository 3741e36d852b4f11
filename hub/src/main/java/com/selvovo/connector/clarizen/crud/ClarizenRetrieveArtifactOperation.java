/*
 * Builds a full artifact for a Clarizen work item from its handle. retrieveArtifact creates a
 * working copy typed from the handle. It fetches the item with one query that selects the
 * retrievable non-synthetic fields, plus AttachmentsCount, Program and Project, and converts those
 * fields. It then fills the ancestor program for non-program types. Worklogs, comments and
 * attachments are added only when the field profile asks for them, each through its own queries. A
 * location URI is set last when the repository state holds an app location, and an invalid-field
 * error on the main query drops the cached type schema and requests a retry.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.clarizen.ClarizenRepositorySchema;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.convert.values.ClarizenToEntityConverter;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.repository.ClarizenRepositoryStateKeys;
import com.selvovo.connector.clarizen.rest.ClarizenInvalidFieldException;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchema;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentSchema;
import com.selvovo.connector.clarizen.schema.ClarizenCommentSchema;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.search.ClarizenPostRequestPaginationHandler;

import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ClarizenRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactFieldProfile fieldProfile;

    @Inject
    private Conversions conversions;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;
    
    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactService artifactService;

    /**
     * Both names are always added to the selected fields, because the program retriever reads the
     * Project and Program references from the fetched item.
     */
    public static final String PROJECT = "Project";
    public static final String PROGRAM = "Program";

    /**
     * AttachmentsCount is selected even when the profile does not ask for it, because
     * hasAttachments reads it to decide whether the attachment queries run at all.
     */
    private final String ATTACHMENT_COUNT_ID = "AttachmentsCount";

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        ArtifactWorkingCopy workingCopy = createNewArtifactWorkingCopy(handle);

        ClarizenItem clarizenItem = fetchClarizenItem(workingCopy);
        // The conversion is bound to this working copy, so the comment and attachment conversions
        // below write into the same artifact.
        ToEntityValueConversion workingCopyConversions = conversions.forEntity(workingCopy);

        // convert fields
        new ClarizenToEntityConverter(workingCopyConversions, clarizenItem).applyConversions(workingCopy);

        // Program artifacts are skipped; every other type derives its ancestor program from the
        // fetched item's Project reference.
        if (!ClarizenTypes.isProgram(workingCopy)) {
            new ClarizenProgramRetriever(client, newHandleBuilder()).convertProgram(workingCopy, clarizenItem);
        }

        // convert worklogs
        if (shouldRetrieveWorklogs()) {
            // Worklogs need both the profile flag and a non-empty hours-per-day setting on the
            // repository; the worklog retriever receives a worklog builder tied to this working
            // copy.
            ClarizenWorklogRetriever worklogRetriever = new ClarizenWorklogRetriever(client,
                    newWorklogBuilder(workingCopy), conversions, repository);
            List<Worklog> worklogs = worklogRetriever.retrieveWorklogs(workingCopy);
            workingCopy.setAttribute(ArtifactFields.WORKLOGS, worklogs);
        }

        // convert comments
        if (fieldProfile.shouldRetrieve(ArtifactFields.COMMENTS)) {
            List<ClarizenItem> commentItems = retrieveCommentItems(workingCopy);
            // Comments are requested in ascending creation order, so the conversion receives them
            // oldest first.
            workingCopyConversions.convert(commentItems).applyTo(ClarizenArtifactSchema.COMMENTS);
        }

        // set attachments
        if (fieldProfile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            // The document lookups run only when AttachmentsCount is above zero, which saves two
            // requests for items that have no attachments.
            if (hasAttachments(clarizenItem)) {
                List<ClarizenItem> attachmentItems = retrieveAttachmentItems(workingCopy);
                workingCopyConversions.convert(attachmentItems).applyTo(ClarizenArtifactSchema.ATTACHMENTS);
            }
        }

        populateArtifactLocationUri(workingCopy);

        return workingCopy.toArtifact();
    }

    private ArtifactWorkingCopy createNewArtifactWorkingCopy(ArtifactHandle handle) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        // Only the type is copied into the scope, so the handle's type alone decides which schema
        // the working copy uses.
        scope.setAttribute(ArtifactFields.TYPE, handle.getAttributeChecked(ArtifactFields.TYPE));
        // the working copy holds the handle's external id too, which the query is built from
        return newArtifactWorkingCopy(scope, handle);
    }

    private ClarizenItem fetchClarizenItem(ArtifactWorkingCopy workingCopy) {
        try {
            return ClarizenItemRetriever.getClarizenWorkItemChecked(client, buildQueryPayload(workingCopy));
        } catch (ClarizenInvalidFieldException e) {
            artifactService.getConnector().getRepositoryService(repository)
                    .invalidateCache(ClarizenArtifactHandleSchema.TYPE);
            throw new RetryOperationException(e);//try again.
        }
    }

    private ClarizenQueryRequest buildQueryPayload(ArtifactWorkingCopy workingCopy) {
        return new ClarizenQueryRequestBuilder().forEntityType(workingCopy)
                .selectFields(getFieldsToRetrieve(workingCopy))
                .whereExternalIdEquals(
                        workingCopy.getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID))
                .create();
    }

    private Set<String> getFieldsToRetrieve(ArtifactWorkingCopy workingCopy) {
        // A field passes if the profile wants it or if it is AttachmentsCount; synthetic fields
        // are then dropped even when requested, and the remaining ones are mapped to API names,
        // with duplicates collapsing in the set.
        Set<String> fields = FieldIterable.from(workingCopy).stream()
                .filter(field -> fieldProfile.shouldRetrieve(field) || ATTACHMENT_COUNT_ID.equals(field.getIdentity()))
                .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(ClarizenFieldProperties.IS_SYNTHETIC, true)))
                .map(ClarizenConversionUtility::toApiName).collect(Collectors.toSet());

        fields.add(PROGRAM);
        fields.add(PROJECT);
        return fields;
    }

    private boolean shouldRetrieveWorklogs() {
        // An empty hours-per-day attribute on the repository turns off worklog retrieval, even
        // when the profile requests worklogs.
        return fieldProfile.shouldRetrieve(ArtifactFields.WORKLOGS)
                && (!repository.isAttributeEmpty(ClarizenRepositorySchema.HOURS_PER_DAY));
    }

    private List<ClarizenItem> retrieveCommentItems(ArtifactWorkingCopy workingCopy) {
        return performQueryRequest(getCommentQueryRequest(workingCopy));
    }

    private List<ClarizenItem> performQueryRequest(ClarizenQueryRequest query) {
        // Comment and attachment-link queries go to the paged entityQuery endpoint, unlike the
        // document query in retrieveAttachmentItems.
        ClarizenPostRequestPaginationHandler handler = new ClarizenPostRequestPaginationHandler(client, query);
        return handler.doPostPaged("/data/entityQuery");
    }

    private ClarizenQueryRequest getCommentQueryRequest(ArtifactWorkingCopy workingCopy) {
        // This selects the DiscussionMessage entities whose Container matches this item's type id,
        // built from the working copy's handle.
        return new ClarizenQueryRequestBuilder().forEntityType("DiscussionMessage")
                .selectFields(getRetrievableCommentFieldIdentities(workingCopy))
                .whereEquals("Container", ClarizenTypeIdUtility.buildTypeId(workingCopy.toHandle()))
                .orderByAscending(ClarizenCommentSchema.CREATED_ON).create();
    }

    private Set<String> getRetrievableCommentFieldIdentities(ArtifactWorkingCopy workingCopy) {
        Schema schema = artifactService.getCommentSchema(newArtifactSchemaScope(),
                workingCopy.getSchema().getFieldChecked(ArtifactFields.COMMENTS));
        // The comment ID field is left out of the select list, and every other field of the
        // comment schema is requested by its identity.
        return schema.getFields().stream().filter(field -> !ClarizenCommentSchema.ID.equals(field))
                .map(field -> field.getIdentity()).collect(Collectors.toSet());
    }

    private boolean hasAttachments(ClarizenItem item) {
        String count = item.getAttributeAsString(ATTACHMENT_COUNT_ID);
        if (count != null) {
            // The count is parsed as a decimal number, so "3" gives true and "0" gives false; a
            // missing value gives false, and a non-numeric value throws NumberFormatException.
            return Long.parseLong(count) > 0;
        }
        return false;
    }

    private List<ClarizenItem> retrieveAttachmentItems(ArtifactWorkingCopy workingCopy) {
        // Attachments take two steps: the AttachmentLink records whose Entity is this item supply
        // Document references, and then one Document query fetches all of those by external id.
        List<ClarizenItem> linkObjectItems = performQueryRequest(getAttachmentLinkQuery(workingCopy));
        List<String> linkedObjectIds = linkObjectItems.stream()
                .map(item -> item.getIdFromMapAttribute("Document"))
                .map(itemId -> ClarizenTypeIdUtility.getExternalId(itemId))
                .collect(Collectors.toList());

        ClarizenQueryRequest attachmentQuery = getAttachmentQuery(linkedObjectIds);
        return ClarizenItemRetriever.getClarizenWorkItems(client, attachmentQuery);
    }

    private ClarizenQueryRequest getAttachmentLinkQuery(ArtifactWorkingCopy workingCopy) {
        return new ClarizenQueryRequestBuilder().forEntityType("AttachmentLink")
                .selectFields(Set.of("ExternalId", "Document"))
                .whereEquals("Entity", ClarizenTypeIdUtility.buildTypeId(workingCopy.toHandle())).create();
    }

    private ClarizenQueryRequest getAttachmentQuery(List<String> attachmentIds) {
        return new ClarizenQueryRequestBuilder().forEntityType("Document")
                .selectFields(getRetrievableAttachmentFieldIdentities())
                .whereIn("ExternalID", attachmentIds.toArray(new String[attachmentIds.size()]))
                .orderByAscending(ClarizenAttachmentSchema.CREATED_ON).create();
    }

    private Set<String> getRetrievableAttachmentFieldIdentities() {
        Schema schema = artifactService.getAttachmentSchema(newArtifactSchemaScope());
        // ID and URL are both left out of the attachment select list; every other attachment
        // schema field is requested.
        return schema.getFields().stream().filter(field -> !ClarizenAttachmentSchema.ID.equals(field))
                .filter(field -> !ClarizenAttachmentSchema.URL.equals(field)).map(field -> field.getIdentity())
                .collect(Collectors.toSet());
    }

    private void populateArtifactLocationUri(ArtifactWorkingCopy workingCopy) {
        RepositoryState repositoryState = repositoryStateProvider.get();
        if (hasAppLocation(repositoryState)) {
            workingCopy.setAttribute(ArtifactFields.LOCATION, createArtifactLocationUri(repositoryState, workingCopy));
        }
    }

    private boolean hasAppLocation(RepositoryState repositoryState) {
        return repositoryState.hasStateFor(ClarizenRepositoryStateKeys.APP_LOCATION);
    }

    private URI createArtifactLocationUri(RepositoryState repositoryState, Entity entity) {
        // The :unencoded marker inserts the app location as given, and the type id and external id
        // fill the remaining variables in order.
        String uri = UriUtil.replaceUriVariables(
                "{baseUri:unencoded}/View/?type={type}&id={ExternalID}",
                repositoryState.get(ClarizenRepositoryStateKeys.APP_LOCATION),
                entity.getAttributeChecked(ArtifactFields.TYPE).getId(),
                entity.getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID));

        // URI.create throws IllegalArgumentException if the substituted string is not valid URI
        // syntax.
        return URI.create(uri);
    }

}
