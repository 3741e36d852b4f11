/*
 * Lists Zendesk tickets, either all of them or those in one selected view, most recently updated
 * first. performSearch builds the path from the optional view field and lets the REST client fetch
 * every page with the Zendesk pagination strategy. Each ticket is converted into a partial
 * artifact holding type, revision, formatted ID, subject and ID.
 * ZendeskSearchAllTicketsArtifactOperation inherits it unchanged and reaches the empty-path case
 * when its definition has no view field.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.zendesk.model.ZendeskTicket;
import com.selvovo.connector.zendesk.model.ZendeskTicketSearchResult;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;
import com.selvovo.connector.zendesk.schema.ZendeskFieldBuilders;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import javax.inject.Inject;

public class ZendeskSearchTicketViewArtifactOperation extends SearchArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // Either empty or "/views/{id}".
        String viewPath = getViewPath(searchDefinition);

        // For example, view id 42 gives
        // "/views/42/tickets.json?sort_by=updated_at&sort_order=desc", and no view gives
        // "/tickets.json?sort_by=updated_at&sort_order=desc".
        String url = viewPath + "/tickets.json?sort_by=updated_at&sort_order=desc";
        // getTickets extracts the ticket list from each page, and the combined results are
        // iterated with forEach.
        client.doGetPaged(url, ZendeskTicketSearchResult.class,
                new ZendeskPaginationStrategy(), ZendeskTicketSearchResult::getTickets)
                .forEach(issue -> {
                    // Each ticket is converted and handed to the visitor one at a time.
                    visitor.accept(convertToBuilder(issue));
                });
    }

    /**
     * Checks the schema for the field rather than the value, so a definition whose schema declares
     * VIEW must hold it.
     */
    private String getViewPath(SearchDefinition searchDefinition) {
        // Without a view field, all tickets are searched.
        if (!searchDefinition.getSchema().hasField(ZendeskDefineViewSearchDefinitionOperation.VIEW)) {
            // An empty prefix makes the request target the top-level tickets endpoint.
            return "";
        }

        // Uses the id of the selected view, not its label.
        return "/views/"
                + searchDefinition.getAttributeChecked(ZendeskDefineViewSearchDefinitionOperation.VIEW).getId();
    }

    private PartialArtifactBuilder convertToBuilder(ZendeskTicket ticket) {
        // A new subject field is created for every ticket from a copy of the shared SUBJECT
        // builder.
        Field<String> subjectField = ZendeskFieldBuilders.SUBJECT.copy().create();
        PartialArtifactBuilder builder = partialArtifactBuilder(ZendeskFields.REVISION,
                subjectField,
                ZendeskFields.FORMATTED_ID);
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        // The type is always Ticket, whichever search type ran.
        conversion.convert(ZendeskType.Ticket).applyTo(ArtifactFields.TYPE);
        // The ticket's update time becomes the revision, matching the updated_at sort order.
        conversion.convert(ticket.getUpdated()).applyTo(ZendeskFields.REVISION);
        // The ticket id is used both as the formatted ID and as the Zendesk ID below.
        conversion.convert(ticket.getId()).applyTo(ZendeskFields.FORMATTED_ID);
        conversion.convert(ticket.getSubject()).applyTo(subjectField);
        conversion.convert(ticket.getId()).applyTo(ZendeskFields.ID);
        return builder;
    }
}
