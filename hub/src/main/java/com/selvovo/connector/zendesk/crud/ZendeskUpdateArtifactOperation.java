/*
 * Updates a ticket from an ArtifactDelta. The changed fields are serialized into a
 * ZendeskTicketRequest, and the serialized comments are split so that the first comment travels in
 * the main PUT. Each later comment is sent in its own PUT to the same ticket. After all requests,
 * the call blocks in ZendeskGuardedSuspender until the update-date check succeeds. The order is
 * fixed: fields and first comment, then remaining comments in list order, then the wait.
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsTicketArtifact;
import com.selvovo.connector.zendesk.model.ZendeskTicketRequest;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@ConditionalOperation(ZendeskIsTicketArtifact.class)
public class ZendeskUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient client;
    @Inject
    private Conversions conversions;

    @Override
    @Blocking
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {

        final Long id = artifactDelta.toArtifact().getAttributeChecked(ZendeskFieldTemplates.ID);

        final ZendeskTicketRequest ticketRequest = createTicketRequest(artifactDelta);
        final Comments comments = createComments(artifactDelta);
        // With no comments the ticket request carries only field changes.
        comments.addFirstCommentIfExists(ticketRequest);

        client.createPut("/tickets/{id}.json", new Object[] { id }).execute(ZendeskTicketRequest.class, ticketRequest);

        // Each remaining comment is sent in its own update request
        comments.postAnyAdditionalComments(id);

        // Runs after every PUT, so the wait covers the comment requests as well as the field
        // update.
        new ZendeskGuardedSuspender(client).waitUntilUpdatedDateChanges(artifactDelta, conversions);
    }

    protected ZendeskTicketRequest createTicketRequest(final ArtifactDelta artifactDelta) {
        ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
        ZendeskTicketSerializer ticketSerializer = new ZendeskTicketSerializer(artifactDelta, conversion);
        final ZendeskTicketRequest ticketRequest = new ZendeskTicketRequest(ticketSerializer.build());
        return ticketRequest;
    }

    private Comments createComments(final ArtifactDelta artifactDelta) {
        return new Comments(new ZendeskCommentSerializer(artifactDelta.getCommentsDelta(), conversions).build());
    }

    /**
     * Holds the serialized comments for one update call and splits them between the main request
     * and follow-up requests.
     */
    private class Comments {
        private final List<Map<String, Object>> comments;

        private Comments(List<Map<String, Object>> comments) {
            this.comments = comments;
        }

        private void addFirstCommentIfExists(final ZendeskTicketRequest ticketRequest) {
            if (!comments.isEmpty()) {
                ticketRequest.setComment(comments.get(0));
            }
        }

        private void postAnyAdditionalComments(final Long id) {
            // Starts at index 1 because index 0 was already sent with the field changes. For
            // example, three comments give two extra PUTs, three requests in total.
            for (int i = 1; i < comments.size(); i++) {
                client.createPut("/tickets/{id}.json", new Object[] { id }).execute(ZendeskTicketRequest.class,
                        ZendeskTicketRequest.requestFromComment(comments.get(i)));
            }
        }
    }
}
