/*
 * Tells the framework which person fields may be used in person searches. These are the Jira Align
 * person ID, email, first name and last name, returned as an immutable set of
 * JiraAlignPersonSchema fields.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignPersonSchema;

import java.util.Set;

/**
 * Defines capabilities for the JiraAlign connector.
 */
public class JiraAlignConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.of(JiraAlignPersonSchema.ID, JiraAlignPersonSchema.EMAIL,
				JiraAlignPersonSchema.FIRST_NAME, JiraAlignPersonSchema.LAST_NAME);
	}
}
