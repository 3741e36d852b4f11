/*
 * Creates each new comment of a comments delta on Targetprocess, sending one POST per comment with
 * a body built by TargetprocessCommentSerializer.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.comments;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessComment;

import java.util.Map;

public class TargetprocessCreateCommentHandler {
    private final RestClient client;
    private final Conversions conversions;

    public TargetprocessCreateCommentHandler(RestClient client, Conversions conversions) {

        this.client = client;
        this.conversions = conversions;

    }

    public void postComments(CommentsDelta commentsDelta, ArtifactHandle handle) {

        // Only new comments are read from the delta, and they are posted in the order
        // getNewComments returns. An exception from one post stops the loop before later comments
        // are sent.
        for (Comment newComment : commentsDelta.getNewComments()) {
            postComment(newComment, handle);
        }

    }

    private void postComment(Comment comment, ArtifactHandle handle) {

        Map<String, Object> payload = new TargetprocessCommentSerializer(handle, comment, conversions).build();

        // resultFormat=json asks for a JSON reply, which is read as a TargetprocessComment and
        // then discarded.
        client.createPost("/Comments?resultFormat=json", new Object[] {}).execute(TargetprocessComment.class, payload);
    }

}
