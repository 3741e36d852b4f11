/*
 * Posts each new comment in a comments delta to a card, one POST per comment, sending only the
 * comment's text content. Only the delta's new comments are read; nothing else in it is sent.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.RichText;

import java.util.HashMap;
import java.util.Map;

public class LeanKitCommentProcessor {
    private final RestClient client;

    public LeanKitCommentProcessor(RestClient client) {
        this.client = client;
    }

    public void updateComments(Long cardId, CommentsDelta commentsDelta) {
        for (Comment newComment : commentsDelta.getNewComments()) {
            Map<String, String> commentPayload = new HashMap<>();
            commentPayload.put("text", newComment.getAttributeChecked(CommentFields.CONTENT).getContent());
            // The card id fills the {id} placeholder, and the response body is discarded by asking
            // for Void.
            client.createPost("/card/{id}/comment", cardId).execute(Void.class, commentPayload);
        }
    }
}
