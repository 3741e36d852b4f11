/*
 * Loads one Blueprint artifact with a single GET that asks for traces, attachments, comments,
 * inline CSS and content, then turns it into an Artifact. First a schema scope is built from the
 * handle's project and the artifact's type, and a working copy is made from that scope. Fixed
 * fields, custom properties, attachments, comments, content and trace links are then copied in;
 * each optional group is copied only when the field profile asks for it. Each attachment's size
 * takes its own HEAD request, and a diagram adds one more for its image.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.annotations.Guarded;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.BlueprintUtils;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.model.BlueprintAttachment;
import com.selvovo.connector.blueprint.model.BlueprintComment;
import com.selvovo.connector.blueprint.model.BlueprintProperty;
import com.selvovo.connector.blueprint.model.BlueprintTopLevelComment;
import com.selvovo.connector.blueprint.model.BlueprintUser;
import com.selvovo.connector.blueprint.rest.BlueprintResponseProcessor;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;
import com.selvovo.connector.blueprint.schema.BlueprintCommentSchema;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@Guarded
public class BlueprintRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private BlueprintRestClient blueprintRestClient;
    /**
     * Resolves the type option in setTypeAttribute and is also handed to the trace reader.
     */
    @Inject
    private ArtifactOptionsProvider optionsProvider;
    @Inject
    private Conversions conversions;
    @Inject
    private ArtifactFieldProfile profile;

    @Override
    @Blocking
    protected Artifact retrieveArtifact(ArtifactHandle handle) {
        // This one client serves the artifact GET and every attachment HEAD request below.
        RestClient restClient = blueprintRestClient.getRestClient();
        BlueprintArtifact bpArtifact = retrieveBlueprintArtifact(handle, restClient);

        // The scope is built first because it carries the project and the type. isDiagram later
        // reads TYPE from the working copy with getAttributeChecked.
        ArtifactSchemaScope scope = newArtifactSchemaScope(handle, bpArtifact);
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        workingCopy.setAttribute(BlueprintFieldTemplates.ID, bpArtifact.getId());
        // The revision is derived by BlueprintUtils from the whole fetched artifact, not copied
        // from a single property.
        workingCopy.setAttribute(ArtifactFields.REVISION, BlueprintUtils.generateRevision(bpArtifact));
        workingCopy.setAttribute(BlueprintFieldTemplates.VERSION, bpArtifact.getVersion());
        // URI.create throws IllegalArgumentException if the returned URL is not a valid URI.
        workingCopy.setAttribute(ArtifactFields.LOCATION, URI.create(bpArtifact.getUrl()));
        workingCopy.setAttribute(ArtifactFields.SUMMARY, bpArtifact.getName());
        setCustomFields(workingCopy, bpArtifact);
        addAttachments(workingCopy, bpArtifact, restClient);
        addComments(workingCopy, bpArtifact);
        addContent(workingCopy, bpArtifact);
        addTraceArtifactLinks(workingCopy, bpArtifact);

        return workingCopy.toArtifact();
    }

    private void addTraceArtifactLinks(ArtifactWorkingCopy workingCopy, BlueprintArtifact bpArtifact) {
        // A new reader is created on each call and writes the trace links into the working copy.
        new BlueprintTraceReader(workingCopy, optionsProvider, newHandleBuilder(), profile).read(bpArtifact.getTraces());
    }

    private BlueprintArtifact retrieveBlueprintArtifact(ArtifactHandle handle, RestClient restClient) {
        // Each include flag feeds a later step, because traces, attachments, comments and content
        // are all read from this one response.
        String url = new BlueprintArtifactUrlBuilder()//
                .forArtifact(handle)//
                .returnTraces()//
                .returnAttachments()//
                .returnComments()//
                .inlineCss()//
                .returnContent()//
                .toArtifactUrl();

        BlueprintArtifact artifact = restClient.doGet(url, BlueprintArtifact.class);
        return artifact;
    }

    private ArtifactSchemaScope newArtifactSchemaScope(ArtifactHandle handle, BlueprintArtifact bpArtifact) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();

        scope.setAttribute(ArtifactFields.PROJECT,
                handle.getAttributeChecked(ArtifactFields.PROJECT));
        setTypeAttribute(scope, bpArtifact);

        return scope;
    }

    private void setTypeAttribute(ArtifactSchemaScope scope, BlueprintArtifact bpArtifact) {
        Field<ValueWithLabel> typeField = scope.getSchema().getFieldChecked(ArtifactFields.TYPE);
        ArtifactOptions types = optionsProvider.getOptions(scope, typeField);
        // checkNotNull fails with NullPointerException when the artifact carries no type id.
        scope.setAttribute(typeField, types.getOrCreateById(Preconditions.checkNotNull(bpArtifact.getArtifactTypeId())));
    }

    private void setCustomFields(ArtifactWorkingCopy workingCopy, BlueprintArtifact bpArtifact) {
        Schema schema = workingCopy.getSchema();
        // Properties whose id matches no schema field, or whose field the profile excludes, are
        // skipped without error. A null property id throws NullPointerException.
        for (BlueprintProperty property : bpArtifact.getProperties()) {
            Field<?> field = schema.getFieldByIdentity(Preconditions.checkNotNull(property.getId()));
            if (field != null && profile.shouldRetrieve(field)) {
                ToEntityValueConversion workingCopyConversion = conversions.forEntity((MutableEntity) workingCopy);
                // Multi-value person fields take the property's users, converted as a list of
                // BlueprintUser, and multi-value option fields take its choices. Every other
                // field, including a multi-value field of another component type, takes the single
                // value converted by its runtime class. A null single value leaves the field
                // unset.
                if (field.isMultiValue() && Preconditions.checkNotNull(field.getComponentType()).equals(PersonHandle.class)) {
                    workingCopyConversion.convert(property.getUsers()).asListOf(BlueprintUser.class).applyTo(field);
                } else if (field.isMultiValue()
                        && Preconditions.checkNotNull(field.getComponentType()).equals(ValueWithLabel.class)) {
                    workingCopyConversion.convert(property.getChoices()).applyTo(field);
                } else if (property.getSinglePropertyValue() != null) {
                    workingCopyConversion.convert(property.getSinglePropertyValue())
                            .as(Preconditions.checkNotNull(property.getSinglePropertyValue()).getClass()).applyTo(field);
                }
            }
        }
    }

    private void addAttachments(ArtifactWorkingCopy workingCopy, BlueprintArtifact bpArtifact, RestClient restClient) {
        // A diagram's image entry comes first, followed by the stored attachments in the order the
        // server returned them.
        if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            List<Attachment> attachments = new ArrayList<Attachment>();
            if (isDiagram(workingCopy)) {
                attachments.add(createArtifactImageAttachmentMetadata(workingCopy, restClient));
            }
            for (BlueprintAttachment bpAttachment : bpArtifact.getAttachments()) {
                attachments.add(convertAttachment(workingCopy, bpAttachment, restClient));
            }
            workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, attachments);
        }
    }

    private void addContent(ArtifactWorkingCopy workingCopy, BlueprintArtifact bpArtifact) {
        if (profile.shouldRetrieve(BlueprintFields.CONTENT)) {
            // Content is wrapped as rich text with the Blueprint multi-line HTML media type, the
            // same type used for comment bodies.
            workingCopy.setAttribute(BlueprintFields.CONTENT,
                    RichText.create(bpArtifact.getContent(), BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML));
        }
    }

    private boolean isDiagram(ArtifactWorkingCopy workingCopy) {
        ValueWithLabel type = workingCopy.getAttributeChecked(ArtifactFields.TYPE);
        return BlueprintUtils.isDiagramType(type);
    }

    private Attachment createArtifactImageAttachmentMetadata(ArtifactWorkingCopy workingCopy, RestClient restClient) {
        AttachmentBuilder builder = newAttachmentBuilder(workingCopy);

        ToEntityValueConversion conversion = conversions.forEntity(builder);
        // BlueprintRetrieveAttachmentOperation.getAttachmentUrl maps this fixed id to the artifact
        // image URL, so the size lookup and the download both reach the image.
        conversion.convert("artifact-image-attachment").applyTo(AttachmentFields.ID);
        conversion.convert("MainDiagram.png").applyTo(AttachmentFields.FILENAME);
        conversion.convert(getFileSize(workingCopy, "artifact-image-attachment", restClient)).applyTo(
                AttachmentFields.SIZE);
        // Marking the entry synthetic makes BlueprintDeleteAttachmentOperation refuse to delete
        // it.
        conversion.convert(true).applyTo(AttachmentFields.SYNTHETIC);

        return builder.create();
    }

    private Attachment convertAttachment(ArtifactWorkingCopy workingCopy, BlueprintAttachment bpAttachment,
            RestClient restClient) {
        AttachmentBuilder builder = newAttachmentBuilder(workingCopy);
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        conversion.convert(bpAttachment.getId()).applyTo(AttachmentFields.ID);
        conversion.convert(bpAttachment.getFilename()).applyTo(AttachmentFields.FILENAME);

        // The id builds the HEAD URL, so a null id fails here with NullPointerException.
        conversion.convert(
                getFileSize(workingCopy, Preconditions.checkNotNull(bpAttachment.getId()), restClient)).applyTo(
                AttachmentFields.SIZE);

        conversion.convert(bpAttachment.getLink()).applyTo(AttachmentFields.LOCATION);

        return builder.create();
    }

    /**
     * Determines the attachment size from the Content-Length header of a HEAD request for the attachment.
     */
    Long getFileSize(ArtifactWorkingCopy workingCopy, String attachmentId, RestClient restClient) {
        // Uses the same URL as a download, so the synthetic image id resolves to the image
        // endpoint.
        String url = BlueprintRetrieveAttachmentOperation.getAttachmentUrl(workingCopy.toHandle(), attachmentId);

        RestResponse<?> response = restClient.doHead(url);
        // The response passes through the shared processor before the header is read.
        validateFileSizeResponse(response);
        // getHeaderChecked is used for the Content-Length header, and a non-numeric value throws
        // NumberFormatException. For example, Content-Length: 2048 gives 2048L.
        return Long.parseLong(response.getHeaderChecked("Content-Length"));

    }

    private void validateFileSizeResponse(RestResponse<?> response) {
        // A HEAD response has no body, so an empty reader is passed as the body.
        new BlueprintResponseProcessor().process(Void.class, response,
                new StringReader(""/*
                                    * no response body
                                    */));
    }

    private void addComments(ArtifactWorkingCopy workingCopy, BlueprintArtifact bpArtifact) {
        if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
            List<Comment> comments = new ArrayList<Comment>();

            // Top-level comments and their replies are flattened into one list rather than kept
            // nested.
            for (BlueprintTopLevelComment comment : bpArtifact.getComments()) {
                comments.add(convertComment(workingCopy, comment, null, null));

                // Chains replies together: the first reply answers the top-level comment, and each
                // later reply answers the reply before it.
                BlueprintComment previousComment = null;
                for (BlueprintComment reply : comment.getReplies()) {
                    comments.add(convertComment(workingCopy, reply, comment, previousComment));
                    previousComment = reply;
                }
            }
            // Sorts by last-modified time, oldest first. Collections.sort is stable, so comments
            // with equal times keep their insertion order. A comment lacking LAST_MODIFIED fails
            // in getAttributeChecked.
            Collections.sort(comments, new Comparator<Comment>() {

                @Override
                public int compare(@Nullable Comment o1, @Nullable Comment o2) {
                    return Preconditions.checkNotNull(o1).getAttributeChecked(BlueprintCommentSchema.LAST_MODIFIED).compareTo(
                            Preconditions.checkNotNull(o2).getAttributeChecked(BlueprintCommentSchema.LAST_MODIFIED));
                }
            });
            workingCopy.setAttribute(ArtifactFields.COMMENTS, comments);
        }
    }

    private Comment convertComment(ArtifactWorkingCopy workingCopy, BlueprintComment bpComment,
            @Nullable BlueprintTopLevelComment parent, @Nullable BlueprintComment previousComment) {
        CommentBuilder commentBuilder = newCommentBuilder(workingCopy);

        ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
        conversion.convert(
                RichText.create(bpComment.getDescription(), BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML)).applyTo(
                CommentFields.CONTENT);
        conversion.convert(bpComment.getAuthor()).applyTo(CommentFields.CREATOR);

        conversion.convert(bpComment.getLastModifiedDate()).applyTo(BlueprintCommentSchema.LAST_MODIFIED);

        if (parent == null) {
            conversion.convert(bpComment.getId()).applyTo(CommentFields.ID);
        } else {
            // Reply ids are prefixed with the parent id. For example, top-level 7 with replies 3
            // then 9 gives ids 7.3 and 7.9; 7.3 is in reply to 7, and 7.9 is in reply to 7.3.
            conversion.convert(parent.getId() + "." + bpComment.getId()).applyTo(CommentFields.ID);

            String replyToId = (previousComment == null) ? parent.getId() : parent.getId() + "."
                    + previousComment.getId();
            conversion.convert(replyToId).applyTo(CommentFields.IN_REPLY_TO);
        }

        return commentBuilder.create();
    }
}
