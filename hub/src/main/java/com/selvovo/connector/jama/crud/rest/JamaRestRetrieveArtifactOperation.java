/*
 * Builds an artifact from a Jama item over the REST client. retrieveArtifact reads the item id
 * from the handle, fetches the item, and fills a working copy with standard fields and the item's
 * own field map. Then, for each optional part the profile asks for, it makes further REST calls
 * and converts the results into the working copy before calling toArtifact. Paged parts go through
 * JamaRestPaginationStrategy and a page visitor, which either collects the results or converts
 * each page straight into a field. The overridden hooks supply the REST item lookup, attachment
 * URL and retrieval, comment class and relationship mapping.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.crud.JamaCustomFieldTerminationRemover;
import com.selvovo.connector.jama.crud.JamaRelationshipRetriever;
import com.selvovo.connector.jama.crud.JamaRetrieveArtifactOperation;
import com.selvovo.connector.jama.model.JamaCommentResponse;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.JamaRelationship;
import com.selvovo.connector.jama.model.rest.JamaAttachment;
import com.selvovo.connector.jama.model.rest.JamaAttachmentV1;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.model.rest.JamaRestCommentResponse;
import com.selvovo.connector.jama.model.rest.JamaRestLock;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.model.rest.JamaWebLink;
import com.selvovo.connector.jama.rest.JamaRestConvertingPageVisitor;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.rest.JamaRestPageVisitorResult;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.schema.JamaRelationshipDirection;
import com.selvovo.connector.jama.schema.JamaTestStepFields;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestRetrieveArtifactOperation extends JamaRetrieveArtifactOperation {

    @Blocking
    protected Artifact retrieveArtifact(final ArtifactHandle artifactHandle) throws ArtifactNotFoundException {
        // Fetch the artifact
        final Long id = artifactHandle.getAttributeChecked(JamaFieldTemplates.ID);
        // retrieveItem throws when the response carries no item, so the steps below can rely on
        // jamaItem being non-null.
        final JamaItem jamaItem = retrieveItem(id);

        // create the working copy
        final ArtifactWorkingCopy workingCopy = createNewWorkingCopyWithStandardFields(jamaItem);
        // The conversion is bound to this working copy, so every later convert(...).applyTo(field)
        // writes into it. The cast throws a ClassCastException if the working copy is not a
        // MutableEntity.
        ToEntityValueConversion toEntity = conversions.forEntity((MutableEntity) workingCopy);
        setJamaItemFields(workingCopy, jamaItem);

        // relationships
        if (shouldRetrieveRelationships(workingCopy)) {
            setRelationships(workingCopy, new JamaRelationshipRetriever(restClient), toEntity);
        }
        // Each part below costs one or more extra REST calls and runs only when the profile asks
        // for its field. With none asked for, the artifact holds only the standard and item
        // fields.
        if (profile.shouldRetrieve(JamaFields.CHILDREN)) {
            // Children are converted into the CHILDREN field page by page rather than being
            // collected first.
            setFieldValueWithPaging(JamaFields.CHILDREN, toEntity, "{#base}/items/{#$id}/children?",
                    JamaPaginatedResponse.JamaRestSearchResponse.class);
        }
        // comments
        if (profile.shouldRetrieve(JamaFields.COMMENTS)) {
            List<? extends JamaCommentResponse> jamaComments = fetchRestComments();
            addComments(jamaComments, workingCopy, toEntity);
        }
        // attachments
        if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            addAttachments(artifactHandle, workingCopy, toEntity);
        }
        // tags
        if (profile.shouldRetrieve(JamaFields.TAGS)) {
            setFieldValueWithPaging(JamaFields.TAGS, toEntity, "{#base}/items/{#$id}/tags?",
                    JamaPaginatedResponse.JamaRestListObjectsResponse.class);
        }
        // links
        if (profile.shouldRetrieve(JamaFieldTemplates.LINKS)) {
            // getField returns null when the schema has no LINKS field, and addLinks then makes no
            // request.
            addLinks(toEntity, workingCopy.getSchema().getField(JamaFieldTemplates.LINKS));
        }
        // test steps
        if (profile.shouldRetrieve(JamaTestStepFields.TEST_STEP)) {
            // Test steps come from the item already fetched, so this part needs no further
            // request.
            addTestSteps(toEntity, jamaItem);
        }

        return workingCopy.toArtifact();
    }

    private void addTestSteps(final ToEntityValueConversion toEntity, final JamaItem jamaItem) {
        toEntity.convert(jamaItem).applyTo(JamaTestStepFields.TEST_STEP);
    }

    /**
     * The method is generic over the page type R and its element type T, so one helper serves both
     * children (search responses) and tags (list-object responses). The strategy gives the first
     * page path and drives the following pages. The visitor converts each page into the given
     * field.
     */
    private <R extends JamaPaginatedResponse<T>, T extends JamaRestPageVisitorResult> void setFieldValueWithPaging(
            final Field<?> field, final ToEntityValueConversion context, final String url,
            final Class<R> responseClass) {
        final JamaRestConvertingPageVisitor<R, T> visitor = new JamaRestConvertingPageVisitor<>(context, field);
        final JamaRestPaginationStrategy<R> paginationStrategy = new JamaRestPaginationStrategy<>(url);
        restClient.doGetPaged(paginationStrategy.getFirstPagePath(), responseClass, paginationStrategy, visitor);
    }

    /**
     * Reads all web links with one unpaged GET and converts the returned data list into the field.
     */
    private void addLinks(final ToEntityValueConversion toEntity, @Nullable final Field<List<WebLink>> field) {
        if (field != null) {
            JamaRestMetaResponse response = restClient.doGet("{#base}/items/{#$id}/links",
                    JamaRestMetaResponse.class);
            List<JamaWebLink> webLinks = response.getData();
            toEntity.convert(webLinks).applyTo(field);
        }
    }

    /**
     * Adds the REST-only standard fields on top of the base ones. The item must have a location
     * and a lock, and the schema must define sequence, locked and modifiedBy. Otherwise
     * checkNotNull throws a NullPointerException. The lockedDate and lockedBy fields are needed
     * only when the lock carries those values.
     */
    @Override
    protected ArtifactWorkingCopy createNewWorkingCopyWithStandardFields(JamaItem jamaItem) {

        ArtifactWorkingCopy workingCopy = super.createNewWorkingCopyWithStandardFields(jamaItem);
        Schema schema = workingCopy.getSchema();

        // Set the creator
        setAttribute(workingCopy, schema.getFieldChecked(ArtifactFields.CREATOR), jamaItem.getCreatedBy());

        // Set the sequence
        setAttribute(workingCopy, Preconditions.checkNotNull(schema.getFieldByIdentity("sequence")),
                Preconditions.checkNotNull(jamaItem.getLocation()).getHeading());

        // Set the lock state
        JamaRestLock jamaRestLock = Preconditions.checkNotNull(jamaItem.getLock());
        Date lastLockedDate = jamaRestLock.getLastLockedDate();
        // An item with no last-locked date leaves lockedDate unset instead of writing null; the
        // boolean locked state below is written for every item.
        if (lastLockedDate != null) {
            setAttribute(workingCopy, Preconditions.checkNotNull(schema.getFieldByIdentity("lockedDate")),
                    lastLockedDate);
        }
        setAttribute(workingCopy, Preconditions.checkNotNull(schema.getFieldByIdentity("locked")),
                jamaRestLock.getLocked());
        String lockedBy = jamaRestLock.getLockedBy();
        if (lockedBy != null) {
            // The lockedBy value is written to its own "lockedBy" field, so the boolean lock state
            // set just above is kept.
            setAttribute(workingCopy, Preconditions.checkNotNull(schema.getFieldByIdentity("lockedBy")), lockedBy);
        }

        // Set the modifiedBy
        setAttribute(workingCopy, Preconditions.checkNotNull(schema.getFieldByIdentity("modifiedBy")),
                jamaItem.getModifiedBy());

        setChildItemTypeAttribute(schema, workingCopy, jamaItem);

        return workingCopy;
    }

    /**
     * The hasField check lets schemas without a child item type field skip this, rather than
     * failing the checkNotNull below.
     */
    private void setChildItemTypeAttribute(Schema schema, ArtifactWorkingCopy workingCopy, JamaItem jamaItem) {
        if (schema.hasField(JamaFieldTemplates.CHILD_ITEM_TYPE)) {
            setAttribute(workingCopy, Preconditions.checkNotNull(
                    schema.getFieldByIdentity(JamaFieldTemplates.CHILD_ITEM_TYPE.getIdentity())),
                    jamaItem.getChildItemTypeId());
        }
    }

    @Override
    protected String getRetrieveAttachmentsUrl(Long id) {
        // Fills the template's base with "/v1" and its id with the item id. The trailing "?"
        // matches the other paged paths given to JamaRestPaginationStrategy.
        return UriUtil.replaceUriVariables("{base:unencoded}/items/{id}/attachments?", "/v1", id);
    }

    @Override
    protected Class<?> commentClass() {
        return JamaRestCommentResponse.class;
    }

    @Override
    protected List<? extends JamaAttachment> retrieveAttachments(String url) {

        JamaRestPageVisitor<JamaPaginatedResponse.JamaRestGetAttachmentsResponse, JamaAttachmentV1> visitor = new JamaRestPageVisitor<>();
        final JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetAttachmentsResponse> strategy = new JamaRestPaginationStrategy<>(
                url);
        restClient.doGetPaged(strategy.getFirstPagePath(), JamaPaginatedResponse.JamaRestGetAttachmentsResponse.class,
                strategy, visitor);
        // The plain visitor collects the attachments from every page, and its results are read
        // only after doGetPaged has walked all pages.
        return visitor.getResults();
    }

    private void setJamaItemFields(ArtifactWorkingCopy workingCopy, JamaItem jamaItem) {
        Map<String, Object> fieldList = jamaItem.getFields();
        for (Map.Entry<String, Object> field : fieldList.entrySet()) {
            setJamaItemField(field, workingCopy);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void setJamaItemField(Map.Entry<String, Object> jamaField, ArtifactWorkingCopy workingCopy) {
        JamaCustomFieldTerminationRemover jamaFieldRemover = new JamaCustomFieldTerminationRemover();
        // The remover maps the raw Jama key to a schema identity. Keys that map to an empty
        // identity, or to one the schema lacks, are dropped without an error.
        String identity = jamaFieldRemover.apply(jamaField.getKey());
        if (!identity.isEmpty()) {
            Field<?> customField = workingCopy.getSchema().getFieldByIdentity(identity);
            if (customField != null) {
                // The raw cast lets an Object value go into a field of any type; the value's type
                // is not checked here.
                setAttribute(workingCopy, (Field) customField, jamaField.getValue());
            }
        }
    }

    @Override
    protected JamaItem retrieveItem(Long id) {
        // Fetches the current item without version data; version numbers come from
        // getMostRecentVersion.
        return new JamaRestRetrieveItemOperation(restClient).getItemByIdWithoutVersion(id);
    }

    @Override
    protected Long getMostRecentVersion(Long id) {
        return new JamaRestRetrieveItemOperation(restClient).getMostRecentVersion(id);
    }

    private List<JamaRestCommentResponse> fetchRestComments() {
        final JamaRestPageVisitor<JamaPaginatedResponse.JamaRestGetCommentsResponse, JamaRestCommentResponse> visitor = new JamaRestPageVisitor<>();

        String url = "{#base}/items/{#$id}/comments?";

        final JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetCommentsResponse> strategy = new JamaRestPaginationStrategy<>(
                url);
        restClient.doGetPaged(strategy.getFirstPagePath(), JamaPaginatedResponse.JamaRestGetCommentsResponse.class,
                strategy, visitor);
        return visitor.getResults();

    }

    /**
     * Adds a link for one Jama relationship to every entity field whose relationship-type property
     * equals the relationship's type id and whose label contains the direction's text. A
     * downstream relationship links to its target item; any other direction links to its source.
     * For example, a downstream relationship from item 10 to item 20 adds a link to 20 under each
     * matching field's identity. A missing type id throws a NullPointerException.
     */
    @Override
    protected void addRelationshipToFieldMap(JamaRelationship jamaRelationship,
            Map<String, List<ArtifactLink>> linkFieldMap, Entity entity,
            JamaRelationshipDirection jamaRelationshipDirection) {

        FieldPredicate relationshipMatcher = FieldPredicates.withPropertyValue(
                JamaFieldPropertyKeys.KEY_RELATIONSHIP_TYPE_ID,
                Long.toString(Preconditions.checkNotNull(jamaRelationship.getRelationshipTypeId())));

        List<Field<?>> relationshipFields = FieldIterable.from(entity).filter(relationshipMatcher).toList();
        for (Field<?> relationshipField : relationshipFields) {
            // Fields that share a type id are told apart only by their labels, and a label without
            // the direction's text gets no link.
            if (relationshipField.getLabel().contains(jamaRelationshipDirection.toString())) {
                Long linkId = jamaRelationshipDirection.equals(JamaRelationshipDirection.DOWNSTREAM)
                        ? jamaRelationship.getToItemId() : jamaRelationship.getFromItemId();
                ArtifactLink artifactLink = ArtifactLink
                        .create(newHandleBuilder().setAttribute(JamaFields.ID, linkId).create());
                addLinkToFieldMap(relationshipField.getIdentity(), artifactLink, linkFieldMap);
            }
        }
    }
}
