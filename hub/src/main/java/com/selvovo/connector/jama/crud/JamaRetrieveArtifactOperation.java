/*
 * Builds an artifact working copy from a Jama item that subclasses fetch over REST. It first
 * creates a schema scope keyed by the item's project and type, then writes the standard fields,
 * version, revision and parent hierarchy into the working copy through an entity-value conversion.
 * Later steps add relationships, comments, attachments and child links. Embedded attachments are
 * read from the rich text and comments already on the working copy, so those fields must be filled
 * first. Subclasses supply item and version lookup, attachment listing, the comment class and the
 * mapping of each relationship to a link field.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaCommentResponse;
import com.selvovo.connector.jama.model.JamaEmbeddedAttachment;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.JamaRelationship;
import com.selvovo.connector.jama.model.rest.JamaAttachment;
import com.selvovo.connector.jama.schema.JamaAttachmentSchema;
import com.selvovo.connector.jama.schema.JamaCommentSchema;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.schema.JamaRelationshipDirection;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class JamaRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    protected RestClient restClient;

    /**
     * Its normalized location is the prefix of both the item web URL and each attachment URL built
     * here.
     */
    @Inject
    protected ArtifactRepository repository;

    @Inject
    protected ArtifactService service;

    /**
     * Resolves the project and type options for a new scope, and tells whether a parent item's
     * type is one the working copy supports.
     */
    @Inject
    protected ArtifactOptionsProvider optionsProvider;

    /**
     * Only handed to the hierarchy builder, which decides when the parent walk has gathered
     * enough.
     */
    @Inject
    protected RepositoryStateProvider repositoryStateProvider;

    @Inject
    protected Conversions conversions;

    /**
     * Decides whether the version and the link fields are fetched at all, and is also handed to
     * the hierarchy builder.
     */
    @Inject
    protected ArtifactFieldProfile profile;

    /**
     * The scope is built first from project and type, so the working copy gets the schema for that
     * item type. The conversion is bound to this working copy, so every apply call in
     * setStandardAttributes writes into it.
     */
    protected ArtifactWorkingCopy createNewWorkingCopyWithStandardFields(JamaItem item) {

        ArtifactSchemaScope scope = newArtifactSchemaScope(item);
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

        setStandardAttributes(workingCopy, item, conversion);
        return workingCopy;
    }

    protected ArtifactSchemaScope newArtifactSchemaScope(JamaItem item) {
        ArtifactSchemaScope scope = super.newArtifactSchemaScope();

        // Both the project id and the item type id are required; checkNotNull throws
        // NullPointerException if either is missing, before any working copy exists.
        scope.setAttribute(JamaFields.PROJECT,
            lookupValueWithLabel(JamaFields.PROJECT, scope, Preconditions.checkNotNull(item.getProjectId())));
        scope.setAttribute(JamaFields.TYPE,
            lookupValueWithLabel(JamaFields.TYPE, scope, Preconditions.checkNotNull(item.getItemTypeId())));

        return scope;
    }

    /**
     * The id is matched as a string, so project 42 is looked up as "42". getOrCreateById means an
     * id not yet among the options yields an option rather than an error.
     */
    private ValueWithLabel lookupValueWithLabel(Field<ValueWithLabel> field, ArtifactSchemaScope scope,
            Object oValue) {
        ArtifactOptions options = optionsProvider.getOptions(scope, field);
        return options.getOrCreateById(oValue.toString());
    }

    protected void setStandardAttributes(ArtifactWorkingCopy workingCopy, JamaItem item,
            ToEntityValueConversion conversion) {
        // Each apply drops a null value, so item properties that are absent simply leave their
        // fields unset instead of clearing them.
        apply(conversion, JamaFields.ID, item.getId());
        apply(conversion, JamaFields.FORMATTED_ID, item.getDocumentKey());
        apply(conversion, JamaFields.NAME, item.getName());
        apply(conversion, JamaFields.DESCRIPTION, item.getDescription());
        apply(conversion, JamaFields.ITEM_URL, getItemUrl(item));
        apply(conversion, JamaFields.CREATED_DATE, item.getCreatedDate());
        apply(conversion, JamaFields.MODIFIED_DATE, item.getModifiedDate());
        // The version needs an extra call to getMostRecentVersion with the item id, so it is only
        // made when the profile asks for that field.
        if (profile.shouldRetrieve(JamaFields.VERSION)) {
            apply(conversion, JamaFields.VERSION, getMostRecentVersion(Preconditions.checkNotNull(item.getId())));
        }
        if (item.getLastActivityDate() != null) {
            apply(conversion, JamaFields.LAST_ACTIVITY_DATE, item.getLastActivityDate());
        }

        // REVISION is given the whole item rather than one property, so the conversion derives the
        // revision from the item itself.
        apply(conversion, JamaFields.REVISION, item);
        // This runs last because the hierarchy walk may issue one retrieveItem call per ancestor.
        setHierarchyFields(conversion, workingCopy, item);
    }

    private void setHierarchyFields(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy, JamaItem item) {
        // The parent link and the set and component fields are each written only when the walk
        // produced them; a top-level item sets none of them.
        JamaHierarchyInfo hierarchy = walkParentHierarchy(item,
            JamaHierarchyInfo.newBuilder(repositoryStateProvider, profile));
        setParentLink(conversion, workingCopy, hierarchy.getDirectParent());
        if (hierarchy.getSet() != null) {
            conversion.convert(hierarchy.getSet()).applyTo(JamaFieldTemplates.SET);
        }
        if (hierarchy.getComponent() != null) {
            conversion.convert(hierarchy.getComponent()).applyTo(JamaFieldTemplates.COMPONENT);
        }
    }

    private JamaHierarchyInfo walkParentHierarchy(@Nullable JamaItem item,
            JamaHierarchyInfo.JamaHierarchyInfoBuilder builder) {
        // Each step fetches the current item's parent and records it in the builder, and the walk
        // stops once the builder reports it is complete. Example: item → A → B, where B has no
        // parent id: addParent(A), addParent(B), addParent(null), and the null item then ends the
        // walk.
        if (item == null || builder.complete()) {
            return builder.create();
        }
        JamaItem parent = getParentItem(item);
        return walkParentHierarchy(parent, builder.addParent(parent));
    }

    @Nullable
    private JamaItem getParentItem(JamaItem item) {
        Long parentId = item.getParentId();
        // A missing parent id stops the walk without any REST call.
        return parentId == null ? null : retrieveItem(parentId);
    }

    private void setParentLink(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy,
            @Nullable JamaItem parentItem) {
        // conditionally set parent attribute
        Field<?> parentField = workingCopy.getSchema().getField(StandardFields.PARENT_ARTIFACT);
        // The parent is linked only if the schema has a parent-artifact field, the item has a
        // direct parent, the parent's type is among the TYPE options, and that type is not
        // labelled "Set".
        if (parentField != null && parentItem != null && shouldConvertParent(parentItem, workingCopy)) {
            conversion.convert(parentItem).applyTo(parentField);
        }
    }

    private boolean shouldConvertParent(JamaItem parentItem, ArtifactWorkingCopy workingCopy) {
        // Type ids are compared as strings, matching how the options are keyed in
        // lookupValueWithLabel.
        String itemTypeId = String.valueOf(parentItem.getItemTypeId());
        return isSupportedType(workingCopy, itemTypeId) && !hasDirectParentOfSetType(workingCopy, itemTypeId);
    }

    private boolean isSupportedType(ArtifactWorkingCopy workingCopy, String itemTypeId) {
        return optionsProvider.getOptions(workingCopy, JamaFields.TYPE).hasById(itemTypeId);
    }

    private boolean hasDirectParentOfSetType(ArtifactWorkingCopy workingCopy, String itemTypeId) {
        // The label is compared exactly and case-sensitively with "Set"; a type id missing from
        // the listed options counts as not a set.
        ValueWithLabel parentArtifactType = service.listOptions(workingCopy, JamaFields.TYPE).getValueById(itemTypeId);
        return parentArtifactType != null && "Set".equals(parentArtifactType.getLabel());
    }

    /**
     * Set the <em>unconverted</em> value on the given source into the given field on the given target.
     */
    protected <T> void setAttribute(MutableEntity entity, @Nullable Field<T> field, @Nullable Object oValue) {
        // A fresh conversion is bound to the given entity on each call, so it can target builders
        // other than the working copy.
        apply(conversions.forEntity(entity), field, oValue);
    }

    protected void setRelationships(ArtifactWorkingCopy workingCopy, JamaRelationshipRetriever relationshipRetriever,
            ToEntityValueConversion conversion) {
        // We can't assign field values as they are encountered because one field can represent multiple relationships.
        // That is, there can be many upstream or many downstream relationships associated with a field, so each must
        // be gathered up prior to setting a field value on the workingCopy.
        List<JamaRelationship> downstreamRelationships = relationshipRetriever
                .fetchRelationships(JamaRelationshipDirection.DOWNSTREAM);
        List<JamaRelationship> upstreamRelationships = relationshipRetriever
                .fetchRelationships(JamaRelationshipDirection.UPSTREAM);
        // Keyed by field identity. Downstream links are added before upstream ones, so a field
        // shared by both directions lists downstream links first.
        Map<String, List<ArtifactLink>> linkFieldMap = new HashMap<>();
        for (JamaRelationship relationship : downstreamRelationships) {
            addRelationshipToFieldMap(relationship, linkFieldMap, workingCopy, JamaRelationshipDirection.DOWNSTREAM);
        }
        for (JamaRelationship relationship : upstreamRelationships) {
            addRelationshipToFieldMap(relationship, linkFieldMap, workingCopy, JamaRelationshipDirection.UPSTREAM);
        }
        // The counts are the raw numbers fetched per direction, not the number of links that ended
        // up in fields.
        setRelationshipFieldValues(workingCopy, linkFieldMap, downstreamRelationships.size(),
                upstreamRelationships.size(), conversion);
    }

    protected abstract void addRelationshipToFieldMap(JamaRelationship relationship,
            Map<String, List<ArtifactLink>> linkFieldMap, Entity entity, JamaRelationshipDirection direction);

    protected void setRelationshipFieldValues(ArtifactWorkingCopy workingCopy,
            Map<String, List<ArtifactLink>> linkFieldMap, int downstreamRelationshipCount,
            int upstreamRelationshipCount, ToEntityValueConversion conversion) {

        // set up entries for new fields
        for (Map.Entry<String, List<ArtifactLink>> entry : linkFieldMap.entrySet()) {
            // Every key must name a field in this schema, or checkNotNull throws.
            // addRelationshipToFieldMap must therefore only use identities the working copy has.
            // The lists are set directly, without conversion, because they already hold
            // ArtifactLink values.
            Field<List<ArtifactLink>> field = workingCopy.getSchema().getFieldByIdentity(entry.getKey());
            workingCopy.setAttribute(Preconditions.checkNotNull(field), entry.getValue());
        }
        setRelationshipCount(workingCopy, JamaRelationshipDirection.DOWNSTREAM, downstreamRelationshipCount,
            conversion);
        setRelationshipCount(workingCopy, JamaRelationshipDirection.UPSTREAM, upstreamRelationshipCount, conversion);
    }

    private void setRelationshipCount(ArtifactWorkingCopy workingCopy, JamaRelationshipDirection direction,
            long linkCount, ToEntityValueConversion conversion) {
        // The identity is the direction's string form followed by "RelationshipCount". If the
        // schema has no such field, the count is dropped silently.
        String fieldIdentity = direction.toString() + "RelationshipCount";
        @SuppressWarnings("unchecked")
        Field<Long> countField = workingCopy.getSchema().getFieldByIdentity(fieldIdentity);
        if (countField != null) {
            apply(conversion, countField, linkCount);
        }
    }

    /**
     * @return true iff this should retrieve relationships
     */
    protected boolean shouldRetrieveRelationships(ArtifactWorkingCopy workingCopy) {
        // True when at least one link-typed field other than CHILDREN is wanted by the profile. A
        // schema with no such field gives false, so the caller can skip both relationship fetches.
        return FieldIterable.from(workingCopy.getSchema())//
                .componentType(ArtifactLink.class)//
                .stream()//
                .filter(field -> !field.equals(JamaFields.CHILDREN))//
                .anyMatch(profile::shouldRetrieve);
    }

    /**
     * @return the class to be used for comments.
     */
    protected abstract Class<?> commentClass();

    protected void addComments(List<? extends JamaCommentResponse> jamaComments, ArtifactWorkingCopy workingCopy,
            ToEntityValueConversion conversion) {

        // The Jama comments are converted to a list of commentClass and then to the COMMENTS field
        // type. A null result throws instead of leaving the field unset.
        List<Comment> comments = Preconditions.checkNotNull(conversion.convert(jamaComments)
                .asListOf(commentClass())
                .toTypeOf(JamaFields.COMMENTS));

        // Comments are sorted in ascending order by their ID attribute, so the stored order does
        // not depend on the order in the response.
        Collections.sort(comments, new Comparator<Comment>() {

            @Override
            public int compare(@Nullable Comment o1, @Nullable Comment o2) {
                return Preconditions
                        .checkNotNull(o1)
                        .getAttributeChecked(JamaCommentSchema.ID)
                        .compareTo(
                            Preconditions
                                    .checkNotNull(o2)
                                    .getAttributeChecked(JamaCommentSchema.ID));
            }
        });
        workingCopy.setAttribute(ArtifactFields.COMMENTS, comments);
        @SuppressWarnings("unchecked")
        Field<Long> commentCountField = (Field<Long>) workingCopy.getSchema().getFieldByIdentity("commentsCount");
        if (commentCountField != null) {
            workingCopy.setAttribute(commentCountField, (long) comments.size());
        }
    }

    /**
     * Implemented by subclasses to provide a url (relative to base) to retrieve attachments
     * 
     * e.g. "{#base}/projects/{#$projectId}/attachments"
     */
    protected abstract String getRetrieveAttachmentsUrl(Long artifactId);

    protected abstract List<? extends JamaAttachment> retrieveAttachments(String url);

    protected void addAttachments(ArtifactHandle artifactHandle, ArtifactWorkingCopy workingCopy,
            ToEntityValueConversion conversion) {

        // The artifact handle must carry an ID. getAttributeChecked reads it, and the subclass
        // turns it into the listing URL.
        String url = getRetrieveAttachmentsUrl(artifactHandle.getAttributeChecked(JamaFields.ID));
        List<? extends JamaAttachment> retrievedAttachments = retrieveAttachments(url);

        // TODO: Encapsulate conversion and do it recursively
        List<Attachment> attachments = new ArrayList<>();
        for (JamaAttachment jamaAttachment : retrievedAttachments) {
            // Each attachment gets its own builder and conversion. Its URL is the listing URL plus
            // its id, via createAttachmentUri.
            attachments.add(buildAttachment(jamaAttachment, workingCopy, url));
        }
        // Regular attachments come first, then the embedded ones found in rich text; both are set
        // together, since applying the embedded ones to the field would replace the regular ones.
        // This scans the rich text already on the working copy, so descriptions and comments must
        // be set before attachments are added.
        List<JamaEmbeddedAttachment> jamaEmbeddedAttachements = attachmentsFromRichTextFields(workingCopy);
        List<Attachment> embeddedAttachments = conversion.convert(jamaEmbeddedAttachements)
                .asListOf(JamaEmbeddedAttachment.class)
                .toTypeOf(ArtifactFields.ATTACHMENTS);
        // A null conversion result is tolerated, leaving only the regular attachments.
        if (embeddedAttachments != null) {
            attachments.addAll(embeddedAttachments);
        }
        workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, attachments);
    }

    protected List<JamaEmbeddedAttachment> attachmentsFromRichTextFields(Entity entity) {
        ImmutableList.Builder<JamaEmbeddedAttachment> builder = ImmutableList.builder();

        // Every RichText field on the entity is scanned.
        builder.addAll(FieldIterable.from(entity)//
                .type(RichText.class)//
                .fields()//
                .stream()//
                .map(f -> attachmentsFromField(entity, f))//
                .flatMap(Collection::stream)//
                .collect(Collectors.toList()));

        @SuppressWarnings("unchecked")
        Field<List<Comment>> commentsField = entity.getSchema().getField(ArtifactFields.COMMENTS);

        if (commentsField != null) {
            // The comments field must already hold a value when it exists in the schema, since
            // getAttributeChecked reads it here.
            builder.addAll(entity.getAttributeChecked(commentsField)
                    .stream()
                    .map(c -> attachmentsFromField(c, JamaCommentSchema.CONTENT))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList()));
        }

        // distinct uses equals and keeps the first occurrence in order. An image referenced by
        // both the description and a comment is therefore listed once.
        return builder.build()
                .stream()
                .distinct()
                .collect(Collectors.toList());
    }

    private List<JamaEmbeddedAttachment> attachmentsFromField(Entity entity, Field<RichText> field) {
        // An empty rich text field yields no attachments, without parsing.
        if (entity.isAttributeEmpty(field)) {
            return ImmutableList.of();
        } else {
            RichText description = entity.getAttributeChecked(field);
            return JamaEmbeddedAttachmentFinder.getAttachments(description);
        }
    }

    private Attachment buildAttachment(JamaAttachment jamaAttachment, ArtifactWorkingCopy workingCopy, String url) {
        AttachmentBuilder attachmentBuilder = newAttachmentBuilder(workingCopy);
        ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);

        apply(conversion, JamaAttachmentSchema.ID, jamaAttachment.getId());
        apply(conversion, JamaAttachmentSchema.NAME, jamaAttachment.getName());
        apply(conversion, JamaAttachmentSchema.FILENAME, jamaAttachment.getFileName());
        apply(conversion, JamaAttachmentSchema.DESCRIPTION, jamaAttachment.getDescription());
        apply(conversion, JamaAttachmentSchema.MIME_TYPE, jamaAttachment.getMimeType());
        apply(conversion, JamaAttachmentSchema.SIZE, jamaAttachment.getFileSize());
        apply(conversion, JamaAttachmentSchema.URL, createAttachmentUri(url,
            Preconditions.checkNotNull(jamaAttachment.getId())));
        return attachmentBuilder.create();
    }

    protected URI createAttachmentUri(String uriString, Long attachmentId) {
        try {
            // The parts are joined by plain concatenation: normalized location + listing URL + "/"
            // + id. For example, listing "/projects/7/attachments" with id 12 ends in
            // "/projects/7/attachments/12". A syntax error becomes a ConnectorException naming the
            // listing URL.
            return new URI(repository.getNormalizedLocation() + uriString + "/" + attachmentId);
        } catch (URISyntaxException e) {
            throw new ConnectorException(MessageFormat.format("Error reading URL from Hyperlink {0}", uriString), e);
        }
    }

    protected void addChildItemsToChildrenField(ArtifactWorkingCopy workingCopy, List<JamaItem> children,
            ToEntityValueConversion conversion) {
        // Only the first field with CHILD_ARTIFACTS semantics is used. If the schema has none, the
        // children are ignored.
        Optional<Field<?>> childArtifactsField = getChildArtifactsField(workingCopy);
        if (childArtifactsField.isPresent()) {
            apply(conversion, childArtifactsField.get(), children);
        }

    }

    private static Optional<Field<?>> getChildArtifactsField(Entity entity) {
        return entity
                .getSchema()
                .getFields()
                .stream()
                .filter(FieldPredicates.withSemantics(StandardFieldSemantics.CHILD_ARTIFACTS))
                .findFirst();
    }

    protected void addLinkToFieldMap(String fieldIdentity, ArtifactLink link,
            Map<String, List<ArtifactLink>> linkFieldMap) {
        // Creates the list on the first link for an identity and appends after that, keeping
        // insertion order within each field.
        List<ArtifactLink> links = linkFieldMap.get(fieldIdentity);
        if (links == null) {
            links = new ArrayList<>();
            links.add(link);
            linkFieldMap.put(fieldIdentity, links);
        } else {
            links.add(link);
        }
    }

    protected ArtifactLink convertItemToArtifactLink(JamaItem item) {
        // The resulting handle carries only the Jama item id; no other attributes are set on it.
        return ArtifactLink.create(newHandleBuilder()
                .setAttribute(JamaFields.ID, item.getId())
                .create());
    }

    protected abstract JamaItem retrieveItem(Long itemId);

    @Nullable
    protected abstract Long getMostRecentVersion(Long id);

    private URI getItemUrl(JamaItem item) {
        Long projectId = item.getProjectId();
        Long itemId = Preconditions.checkNotNull(item.getId());
        // For example, project 3 and item 15 give location +
        // "/perspective.req?projectId=3&docId=15".
        String url = repository.getNormalizedLocation()
                .toASCIIString()
                + "/perspective.req?projectId="
                + projectId
                + "&docId="
                + itemId;
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            throw new ConnectorException(MessageFormat.format("Cannot create URL ''{0}'' for item ''{1}''", url,
                    Long.toString(itemId)), e);
        }

    }

    /**
     * Set the <em>converted</em> value on the given entity.
     */
    private void apply(ToEntityValueConversion conversion, @Nullable Field<?> field, @Nullable Object value) {
        // A field missing from the schema (null) or an absent value is skipped silently. Optional
        // fields depend on this throughout.
        if (field != null && value != null) {
            // Apply to working entity
            conversion.convert(value).applyTo(field);
        }
    }
}
