/*
 * Gates operations to entities that ZendeskType recognizes as tickets.
 */
package com.selvovo.connector.zendesk.condition;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.zendesk.options.ZendeskType;

/**
 * @see com.selvovo.artifacts.spi.conditional.OperationCondition
 */
public class ZendeskIsTicketArtifact implements OperationCondition {
	/**
	 * Holds exactly when ZendeskType.isTicket does; the package default makes entity a non-null
	 * parameter.
	 */
	public boolean isSatisfied(Entity entity) {
		return ZendeskType.isTicket(entity);
	}
}
