package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsTicketArtifact;

/**
 * This class performs a search against all tickets.
 */
@ConditionalOperation(ZendeskIsTicketArtifact.class)
public class ZendeskSearchAllTicketsArtifactOperation extends ZendeskSearchTicketViewArtifactOperation {
}
