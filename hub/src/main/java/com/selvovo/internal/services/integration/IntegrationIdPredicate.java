/*
 * Matches integrations by id, giving the inherited key predicate the id as key and "with id" plus
 * the id as its description.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.integration.Integration;

import java.text.MessageFormat;

/**
 * A predicate that checks if an Integration has the given id.
 */
class IntegrationIdPredicate extends ConfigurationKeyPredicate<String, Integration> {

	IntegrationIdPredicate(String integrationId) {
		// The null check sits inside the super call because no statement may run before it; the
		// empty check can only follow.
		super(checkNotNull(integrationId, "The integrationId must not be null"), MessageFormat.format("with id {0}",
				integrationId));
		checkArgument(!Strings.isNullOrEmpty(integrationId), "The integrationId must not be empty");
	}

	@Override
	protected String getKey(Integration configuration) {
		return configuration.getId();
	}
}
