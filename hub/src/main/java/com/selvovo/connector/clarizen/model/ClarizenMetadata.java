/*
 * Wraps the metadata reply and lets callers take its entity description when exactly one was
 * returned.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenMetadata {

	@Nullable
	private List<ClarizenEntityDescription> entityDescriptions;

	public ClarizenEntityDescription getSingleEntityDescriptionChecked() {
		// Zero, several or missing descriptions all give the same ConnectorException.
		if (entityDescriptions == null || entityDescriptions.size() != 1) {
			throw new ConnectorException("Could not retrieve entity description.");
		}
		// The null check only satisfies null analysis; the condition above has already ruled null
		// out.
		return Preconditions.checkNotNull(entityDescriptions).get(0);
	}

}
