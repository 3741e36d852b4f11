package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerComment;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentCreatorWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentDiscussion;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentReply;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerCommentSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Build an comment entity.
 *
 */
public class ProCloudServerCommentBuilder {

    private final Entity entity;
    private final Comment comment;
    private final Conversions conversions;
    @Nullable
    private final String loginId;

    /**
     * Create a new instance.
     *
     * @param entity
     *            the artifact entity being sent
     * @param value
     *            the comment entity being sent
     * @param conversions
     *            a set of conversions from the entity
     * @param loginID
     *            the sender.
     */
    public ProCloudServerCommentBuilder(final Entity entity, Comment value, final Conversions conversions,
            @Nullable final String loginID) {
        super();
        this.entity = entity;
        this.comment = value;
        this.conversions = conversions;
        this.loginId = loginID;
    }

    /**
     * The main method of the class: buildComment the ProCloudServerComment model object.
     *
     * @return the built entity.
     */
    public ProCloudServerComment buildComment() {
        // Both branches pass through addBasicAttributes, so content and author are set the same
        // way for discussions and replies.
        if (isDiscussion()) {
            return addBasicAttributes(buildDiscussionComment());
        } else {
            return addBasicAttributes(buildReplyComment());
        }
    }

    /**
     * A comment without an in-reply-to value starts a new discussion; any other comment is treated
     * as a reply.
     */
    private boolean isDiscussion() {
        return comment.isAttributeEmpty(CommentFields.IN_REPLY_TO);
    }

    private ProCloudServerComment buildDiscussionComment() {
        ProCloudServerComment proCloudServerComment = new ProCloudServerCommentDiscussion();
        // A new discussion is addressed by the identifier of the artifact it belongs to.
        String id = entity.getAttribute(ProCloudServerFieldTemplates.IDENTIFIER);
        proCloudServerComment.setIdentifier(id);
        return proCloudServerComment;
    }

    private ProCloudServerComment buildReplyComment() {
        ProCloudServerComment proCloudServerCommentReply = new ProCloudServerCommentReply();
        List<Comment> allComments = entity.getAttributeChecked(ArtifactFields.COMMENTS);
        // Replies are posted against the root discussion of their thread, not against their direct
        // parent.
        Comment discussion = getDiscussionComment(comment, allComments);
        ToModelValueConversion conversionForDiscussion = conversions.forEntity(discussion);
        String discussionID = //
                conversionForDiscussion.convertValueOf(ProCloudServerCommentSchema.ID).to(String.class);
        proCloudServerCommentReply.setIdentifier(discussionID);
        return proCloudServerCommentReply;
    }

    /**
     * This method inverts all reply to references, build up in the form of
     * <tt>current comment --> in-reply-to --> parent comment</tt> to retrieve the "root" comment.
     *
     * @param leafComment
     *            the "leaf" comment
     * @param allComments
     *            all available comments, taken from the artifact object
     * @return {@link Comment} object with a not existing in-reply-to reference, not <tt>null</tt>
     */
    private Comment getDiscussionComment(Comment leafComment, List<Comment> allComments) {
        // Comments without an ID field or value are left out of the map, so a reply to one of them
        // finds no parent.
        Map<String, Comment> idMap = buildIdMap(allComments);
        Comment possibleRoot = getParent(idMap, leafComment);

        // we start with an invalid state (leaf-comment == root) and down from here...
        assertBaseCommentIsNotRoot(leafComment, possibleRoot);

        Preconditions.checkNotNull(possibleRoot);

        // idea: use a set to check, if we have the same item twice in-reply-to, which indicates an id or a loop
        Set<Comment> seenComments = new HashSet<>();
        while (hasParent(possibleRoot, idMap)) {
            possibleRoot = Preconditions.checkNotNull(getParent(idMap, possibleRoot));
            assertNotSeenBefore(leafComment, possibleRoot, seenComments);
        }
        // The first ancestor with no resolvable parent is returned as the root.
        return possibleRoot;
    }

    /**
     * Check that the "leaf comment" and the current available root comment are not identical.
     *
     * @param leafComment
     *            the "leaf" comment
     * @param possibleRoot
     *            the "possible" root comment; if <tt>null</tt> the contract is broken and we throw a
     *            {@link ConnectorException}.
     */
    private void assertBaseCommentIsNotRoot(Comment leafComment, @Nullable Comment possibleRoot) {
        if (possibleRoot == null) {
            throw new ConnectorException(
                    MessageFormat.format("Reply to value: {0} is malformed and not associated with any existing comment "
                            + "ID. Offending comment with Content {1} ",
                            leafComment.getAttributeChecked(CommentFields.IN_REPLY_TO),
                            leafComment.getAttributeChecked(CommentFields.CONTENT)));
        }
    }

    /**
     * A precondition is, that every comment has an identifier. Is that not the case, there is a broken reference.
     *
     * @param possibleRoot
     *            a possible root comment to check, so it has a valid parent.
     * @param idMap
     *            the mapping between id and {@link Comment} for better performance.
     * @return true, if the comment has an in-reply-to attribute, which does not refer to a not existent id.
     */
    private boolean hasParent(Comment possibleRoot, Map<String, Comment> idMap) {
        return getParent(idMap, possibleRoot) != null;
    }

    /**
     * Get the parent comment, can be <tt>null</tt>, if the in-reply-to attribute refers to <tt>null</tt> id or the id
     * can not be found.
     *
     * @param idMap
     *            the comments, which have been read from the server.
     * @param parentOfCurrentLevelComment
     *            the current parent comments level
     */
    @Nullable
    private Comment getParent(Map<String, Comment> idMap, Comment parentOfCurrentLevelComment) {
        // A null or unknown in-reply-to value both map to null, which ends the walk up the chain.
        return idMap.get(parentOfCurrentLevelComment.getAttribute(CommentFields.IN_REPLY_TO));
    }

    /**
     * If in the reply chain a loop is creating itself, data are corrupted and we need to stop as early as possible.
     *
     * @param leafComment
     *            the leaf comment
     * @param currentLevelComment
     *            the current (parent)comment level
     * @param seenComments:
     *            the set of already seen comments, which have been reconstructed from in-reply-to chain
     */
    private void assertNotSeenBefore(Comment leafComment, Comment currentLevelComment, Set<Comment> seenComments) {
        // Set.add returns false for an element already present, which marks a repeat in the chain.
        if (!seenComments.add(currentLevelComment)) {
            throw new ConnectorException(MessageFormat.format("Malformed comment reply chain caused a loop starting "
                    + "with comment {0} ", leafComment));
        }
    }

    private Map<String, Comment> buildIdMap(List<Comment> allComments) {
        Map<String, Comment> idMap = new HashMap<>();
        allComments.stream() //
                .filter(c -> c.getSchema().hasField(CommentFields.ID)) //
                .filter(c -> c.getAttribute(CommentFields.ID) != null) //
                .forEach(c -> idMap.put(c.getAttribute(CommentFields.ID), c));
        return idMap;
    }

    private ProCloudServerComment addBasicAttributes(ProCloudServerComment proCloudServerComment) {
        ToModelValueConversion conversion = conversions.forEntity(comment);
        proCloudServerComment.setDescription(
                conversion.convertValueOf(ProCloudServerCommentSchema.CONTENT).to(String.class));
        createAndSetCreator(proCloudServerComment,
                conversion.convertValueOf(ProCloudServerCommentSchema.AUTHOR).to(String.class));
        return proCloudServerComment;
    }

    private void createAndSetCreator(ProCloudServerComment proCloudServerCommentReply, @Nullable String creator) {
        // An empty but non-null author is kept at this point and then replaced by the fixed name
        // below, not by the login ID.
        String author = creator == null ? loginId : creator;
        if (Strings.isNullOrEmpty(author)) {
            // Without this fallback a comment with no author and no login ID would be sent with an
            // empty creator.
            author = "TASKTOP";
        }
        proCloudServerCommentReply.//
                setCommentCreator(//
                        new ProCloudServerCommentCreatorWrapper(author));
    }

}
