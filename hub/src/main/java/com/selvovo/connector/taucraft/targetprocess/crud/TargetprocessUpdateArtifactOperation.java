/*
 * Applies an artifact delta to the remote service in a fixed order. Custom links are checked
 * first. Items removed from multi-value link, person and team fields are then deleted through each
 * field's collection endpoint. Next the entity itself is posted, new comments are posted, and
 * finally relation fields gain or lose relation records. Deletions come from diffing each changed
 * field's original value with its current value. Relations use one request per added or removed
 * link.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.crud.comments.TargetprocessCreateCommentHandler;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessQueryResponse;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessRelation;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessRelationDirection;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactLinkSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TargetprocessUpdateArtifactOperation extends UpdateArtifactOperation {

    /**
     * This identity both selects the team field for deletion and marks it as needing assignment
     * ids.
     */
    private static final String ASSIGNED_TEAMS_FIELD = "AssignedTeams";

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        // The link check runs before any request changes data.
        verifyMultiLinks(artifactDelta);
        deleteFromInnerCollectionsFields(artifactDelta);
        update(artifactDelta);
        updateComments(artifactDelta.getCommentsDelta(), artifactDelta.toArtifact().toHandle());
        updateRelations(artifactDelta);
    }

    /**
     * Fields run one after another; an exception stops later fields while earlier ones stay sent.
     * A missing artifact here is rethrown as LinkedArtifactNotFoundException with the same message
     * and cause.
     */
    private void updateRelations(ArtifactDelta artifactDelta) {
        List<Field<?>> relationFields = FieldIterable.from(artifactDelta.toArtifact())
            .filter(TargetprocessUtils.relationsField()).toList();
        for (Field<?> relationField : relationFields) {
            try {
                postRelations(artifactDelta, relationField);
            } catch (ArtifactNotFoundException e) {
                throw new LinkedArtifactNotFoundException(e.getMessage(), e);
            }
        }
    }

    private void verifyMultiLinks(ArtifactDelta artifactDelta) {
        new TargetprocessCustomLinkVerifier(client).checkCustomLinks(artifactDelta);
    }

    private void update(ArtifactDelta artifactDelta) {
        new TargetprocessAssignableHandler(client, conversions, false).postAssignableEntity(artifactDelta);
    }

    private void updateComments(CommentsDelta commentsDelta, ArtifactHandle handle) {
        new TargetprocessCreateCommentHandler(client, conversions).postComments(commentsDelta, handle);
    }

    /**
     * For an inbound field the linked artifact is primary and this artifact secondary; outbound is
     * the reverse. Example: type id "5", outbound, artifact 10, target 20 gives relation (5, 10,
     * 20). Removed links are deleted by their stored relation id, not by their endpoints.
     */
    private void postRelations(ArtifactDelta artifactDelta, Field<?> field) {
        ArtifactLinksDelta linksDelta = artifactDelta.getArtifactLinksDelta(field);
        for (ArtifactLink newLink : linksDelta.getNewValues()) {
            // The relation type id is parsed for every link; non-numeric text throws
            // NumberFormatException.
            Long relationTypeId = Long.parseLong(field
                .getPropertyChecked(TargetprocessConstants.RELATION_TYPE_ID));
            Long primaryId = isInbound(field) ? getTargetId(newLink) : getArtifactId(artifactDelta);
            Long secondaryId = isInbound(field) ? getArtifactId(artifactDelta) : getTargetId(newLink);
            TargetprocessRelation relation = new TargetprocessRelation(relationTypeId, primaryId, secondaryId);
            addRelation(relation);
        }
        for (ArtifactLink removedLink : linksDelta.getRemovedValues()) {
            deleteRelation(removedLink.getAttributeChecked(TargetprocessDefineArtifactLinkSchema.RELATION_ID));
        }
    }

    private static boolean isInbound(Field<?> field) {
        return getDirection(field) == TargetprocessRelationDirection.Inbound;
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a direction name that matches no constant.
     */
    private static TargetprocessRelationDirection getDirection(Field<?> field) {
        return TargetprocessRelationDirection.valueOf(field
            .getPropertyChecked(TargetprocessConstants.RELATION_DIRECTION));
    }

    private static Long getTargetId(ArtifactLink link) {
        return link.getTarget().getAttributeChecked(TargetprocessArtifactHandleSchema.ID);
    }

    private static Long getArtifactId(ArtifactDelta artifactDelta) {
        return artifactDelta.toArtifact().getAttributeChecked(TargetprocessFields.ID);
    }

    private void deleteRelation(long relationId) {
        client.createDelete("/Relations/{id}", relationId).execute(Void.class);
    }

    private void addRelation(TargetprocessRelation payload) {
        // This post is serialized with a plain Gson instance.
        client.with(new RequestProcessor(new GsonSerializer(new GsonBuilder()))).createPost("/Relations")
            .execute(TargetprocessRelation.class, payload);
    }

    /**
     * Selects changed multi-value fields that are neither custom nor relation fields, and that
     * hold links or persons or are the assigned-teams field.
     */
    private void deleteFromInnerCollectionsFields(ArtifactDelta artifactDelta) {
        FieldIterable.from(artifactDelta.getChangedFields())
            .stream()
            .filter(FieldPredicates.isMultiValue())
            .filter(FieldPredicates.not(TargetprocessUtils.customField()))
            .filter(FieldPredicates.not(TargetprocessUtils.relationsField()))
            .filter(
                FieldPredicates.or(FieldPredicates.ofType(ArtifactLink.class),
                    FieldPredicates.ofType(PersonHandle.class), FieldPredicates.identity(ASSIGNED_TEAMS_FIELD)))
            .forEach(field -> deleteItems(field, artifactDelta));
    }

    private void deleteItems(Field<?> field, ArtifactDelta artifactDelta) {
        List<Long> itemsToDelete = getItemsToDelete(field, artifactDelta);
        if (!itemsToDelete.isEmpty()) {
            bulkDeleteItems(field, artifactDelta, itemsToDelete);
        }
    }

    /**
     * Removal uses equals and drops every equal occurrence. Example: original [A, B, C] and
     * current [B] give [A, C], mapped to ids. A missing original value fails the null check.
     */
    private List<Long> getItemsToDelete(Field<?> field, ArtifactDelta artifactDelta) {
        Preconditions.checkState(field.isMultiValue(), "Field %s is not a collection field.", field);

        List<?> originalItems = (List<?>) Preconditions.checkNotNull(artifactDelta.getChangedFieldOriginalValue(field));
        List<?> items = (List<?>) artifactDelta.toArtifact().getAttributeChecked(field);

        List<?> itemsToDelete = new ArrayList<>(originalItems);
        itemsToDelete.removeAll(items);

        return itemsToDelete.stream().map(item -> getCollectionItemId(item)).collect(Collectors.toList());
    }

    /**
     * Links yield the target's id, persons their person id, and labelled values their id parsed as
     * a long. Any other item throws IllegalArgumentException.
     */
    private Long getCollectionItemId(Object item) {
        if (item instanceof ArtifactLink) {
            return ((ArtifactLink) item).getTarget().getAttributeChecked(TargetprocessFieldTemplates.ID);
        }
        if (item instanceof PersonHandle) {
            return ((PersonHandle) item).getAttributeChecked(TargetprocessFieldTemplates.PERSON_ID);
        }
        if (item instanceof ValueWithLabel) {
            return Long.parseLong(((ValueWithLabel) item).getId());
        }
        throw new IllegalArgumentException(MessageFormat.format("Item is not of a valid collection type {0}", item));
    }

    /**
     * The path uses the formatted id. Example: type path P, formatted id 42 and field Tags give
     * /P/42/Tags, with a body listing the entities to remove.
     */
    private void bulkDeleteItems(Field<?> field, ArtifactDelta artifactDelta, List<Long> itemsToDelete) {

        Artifact artifact = artifactDelta.toArtifact();

        String fieldUrl = UriUtil.replaceUriVariables("/{typePath}/{id}/{fieldName}",
            TargetprocessUtils.toArtifactPath(artifact), artifact.getAttribute(TargetprocessFields.FORMATTED_ID),
            field.getIdentity());

        client.createDelete(fieldUrl).execute(Void.class, convertToTargetprocessEntities(field, itemsToDelete, fieldUrl));
    }

    private List<TargetprocessEntity> convertToTargetprocessEntities(Field<?> field, List<Long> itemsToDelete,
        String fieldUrl) {
        // For Assignments and AssignedTeams the service expects the ids of the assignment records,
        // so the ids are translated first.
        if (assignmentIdDiffersFromId(field.getIdentity())) {
            return convertToTargetprocessEntities(getAssignmentIds(field, itemsToDelete, fieldUrl));
        } else {
            return convertToTargetprocessEntities(itemsToDelete);
        }
    }

    private boolean assignmentIdDiffersFromId(String fieldIdentity) {
        return "Assignments".equals(fieldIdentity) || ASSIGNED_TEAMS_FIELD.equals(fieldIdentity);
    }

    /**
     * All pages of the field's collection are read. Ids with no matching assignment are dropped
     * instead of sent.
     */
    private List<Long> getAssignmentIds(Field<?> field, List<Long> itemsToDelete, String fieldUrl) {
        List<TargetprocessAssignableEntity> items = client.doGetPaged(fieldUrl, TargetprocessQueryResponse.class,
            new TargetprocessPaginationStrategy(), (TargetprocessQueryResponse response) -> response.getItems());

        Map<Long, Long> teamIdToAssignmentId = getTeamIdsToAssignmentIds(field, items);

        return itemsToDelete.stream().map(itemId -> teamIdToAssignmentId.get(itemId)).filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * The key is the Id string in the item's nested attribute map, and the value is the assignment
     * item's own id. Example: nested {"Id": "9"} on item 31 maps 9 to 31. A non-string or missing
     * Id throws ConnectorException, and duplicate keys make toMap throw IllegalStateException.
     */
    private Map<Long, Long> getTeamIdsToAssignmentIds(Field<?> field, List<TargetprocessAssignableEntity> items) {
        return items.stream().collect(
            Collectors.toMap(item -> {
                Object nestedAttributes = item.getAttribute(field
                    .getProperty(TargetprocessConstants.NESTED_ATTRIBUTE));
                if (nestedAttributes instanceof Map) {
                    Object id = ((Map<?, ?>) nestedAttributes).get("Id");
                    if (id instanceof String) {
                        return Long.valueOf((String) id);
                    }
                }
                throw new ConnectorException(MessageFormat.format("Unable to delete item from field {0}", field));

            }, item -> item.getId()));
    }

    /**
     * Each body entity carries only an id.
     */
    private List<TargetprocessEntity> convertToTargetprocessEntities(List<Long> itemsToDelete) {
        return itemsToDelete.stream().map(itemId -> new TargetprocessEntity().setId(itemId))
            .collect(Collectors.toList());
    }
}
