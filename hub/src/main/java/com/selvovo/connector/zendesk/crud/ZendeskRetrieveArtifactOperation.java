/*
 * Builds a ticket artifact from the REST API. retrieveArtifact fetches the ticket with its users
 * side-loaded, indexes those users by id, and fills a new working copy through
 * ZendeskArtifactConverter. Only when the injected field profile asks for comments or attachments
 * does it make a second, paged request. The comments and users from every page of that request are
 * merged and handed to ZendeskCommentConverter. getUsersMap builds the id-keyed user map for both
 * requests.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsTicketArtifact;
import com.selvovo.connector.zendesk.convert.ZendeskArtifactConverter;
import com.selvovo.connector.zendesk.convert.ZendeskCommentConverter;
import com.selvovo.connector.zendesk.model.ZendeskComment;
import com.selvovo.connector.zendesk.model.ZendeskCommentResponse;
import com.selvovo.connector.zendesk.model.ZendeskTicket;
import com.selvovo.connector.zendesk.model.ZendeskTicketResponse;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;
import com.selvovo.connector.zendesk.schema.ZendeskArtifactHandleSchema;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applied only when the ZendeskIsTicketArtifact condition holds for the handle being retrieved.
 */
@ConditionalOperation(ZendeskIsTicketArtifact.class)
public class ZendeskRetrieveArtifactOperation extends RetrieveArtifactOperation {
    @Inject
    private ArtifactRepository repository;
    @Inject
    private RestClient restClient;
    @Inject
    private Conversions conversions;
    /**
     * Decides which optional fields get filled; both the ticket converter and the comment step
     * read it.
     */
    @Inject
    private ArtifactFieldProfile profile;

    private static final Logger LOGGER = LoggerFactory.getLogger(ZendeskRetrieveArtifactOperation.class);

    @Override
    protected Artifact retrieveArtifact(final ArtifactHandle handle) {
        final Long id = handle.getAttributeChecked(ZendeskFieldTemplates.ID);

        // include=users makes the users the ticket refers to arrive in the same response, so they
        // can be looked up without further calls.
        final RestRequest ticketRequest = restClient.createGet("/tickets/{id}?include=users", new Object[] { id });
        final ZendeskTicketResponse ticketResponse = ticketRequest.execute(ZendeskTicketResponse.class).getPayload();

        // A response with no ticket body fails here with a NullPointerException instead of
        // producing an empty artifact.
        final ZendeskTicket ticket = Preconditions.checkNotNull(ticketResponse.getTicket());
        Map<Long, ZendeskUser> users = getUsersMap(ticketResponse.getUsers());

        // The type is set on the scope first because the working copy is created from that scope.
        final ArtifactSchemaScope scope = newArtifactSchemaScope();
        scope.setAttribute(ZendeskArtifactHandleSchema.TYPE, ZendeskType.Ticket.toValueWithLabel());

        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        ToEntityValueConversion workingCopyConversion = conversions.forEntity((MutableEntity) workingCopy);
        // The converter leaves the ID to the caller; the artifact's handle needs it.
        workingCopyConversion.convert(ticket.getId()).applyTo(ZendeskFields.ID);

        ZendeskArtifactConverter converter = new ZendeskArtifactConverter(workingCopy, ticket, repository,
                users, workingCopyConversion);

        // The converter returns the working copy to use from here on, so it replaces the local
        // reference before comments are added to it.
        workingCopy = converter.convert(profile);

        // Comments and attachments come from the same request, so asking for either one fetches
        // every comment page.
        if (profile.shouldRetrieve(ZendeskFields.COMMENTS) || profile.shouldRetrieve(ZendeskFields.ATTACHMENTS)) {
            retrieveCommentsAndAttachments(id, workingCopy);
        }

        return workingCopy.toArtifact();

    }

    private ArtifactWorkingCopy retrieveCommentsAndAttachments(Long id, ArtifactWorkingCopy workingCopy) {
        final String url = UriUtil.replaceUriVariables("/tickets/{id}/comments.json?include=users", new Object[] { id });
        // doGetPaged returns one response per page. For example, three pages give three responses,
        // and the loop below concatenates their comments and users in page order.
        final List<ZendeskCommentResponse> responses = restClient.doGetPaged(url, ZendeskCommentResponse.class, new ZendeskPaginationStrategy());
        final List<ZendeskComment> comments = new ArrayList<ZendeskComment>();
        final List<ZendeskUser> users = new ArrayList<ZendeskUser>();

        for (ZendeskCommentResponse response : responses) {
            comments.addAll(response.getComments());
            users.addAll(response.getUsers());
        }

        final ZendeskCommentConverter converter = new ZendeskCommentConverter(
                workingCopy,
                comments,
                newCommentBuilder(workingCopy),
                newAttachmentBuilder(workingCopy),
                getUsersMap(users),
                conversions);
        workingCopy = converter.convert(profile);
        return workingCopy;
    }

    /**
     * Users with a null id are logged and left out of the map. If the same id appears twice, for
     * example in users merged from several pages, HashMap.put keeps the later entry.
     */
    private Map<Long, ZendeskUser> getUsersMap(List<ZendeskUser> users) {
        Map<Long, ZendeskUser> map = new HashMap<Long, ZendeskUser>();

        users.forEach(user -> {
            if(user.getId() == null) {
                LOGGER.warn(String.format("Null ID found for user: %s", user.toString()));
            } else {
                map.put(user.getId(), user);
            }
        });

        return map;
    }
}
