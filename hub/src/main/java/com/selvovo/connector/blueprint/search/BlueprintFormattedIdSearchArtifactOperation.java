/*
 * Finds a single artifact from a user-typed formatted ID. It strips the type's prefix, and if the
 * rest is an integer it fetches that artifact and reports it as the only result. In every other
 * case the search yields nothing.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;

public class BlueprintFormattedIdSearchArtifactOperation extends BlueprintAbstractSearchArtifactOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		String searchId = getSearchId(formattedId, type);
		// A remainder that is not an integer, including the empty string from a prefix mismatch,
		// yields no result and sends no request. For example, prefix "REQ" with "REQ42" fetches
		// artifact 42.
		if (isAnInteger(searchId)) {
			String url = new BlueprintArtifactUrlBuilder().forProject(project)
					.forArtifact(Integer.parseInt(searchId)).returnComments().toArtifactUrl();

			try {
				BlueprintArtifact artifact = getRestClient().doGet(url, BlueprintArtifact.class);
				PartialArtifactBuilder builder = getPartialArtifactBuilder(project, type);
				// The typed formatted ID is passed on, so this artifact needs no 'ID' property.
				accept(visitor, project, builder, artifact, formattedId);
			} catch (ArtifactNotFoundException e) {
				return;
			}
		}
	}

	/**
	 * Ints.tryParse returns null for empty text and for values outside the int range, so the later
	 * Integer.parseInt cannot fail.
	 */
	private static boolean isAnInteger(String id) {
		return Ints.tryParse(id) != null;
	}

	/**
	 * The prefix is matched against the start of the text, ignoring case, and then removed. Example:
	 * prefix "REQ" and "REQ42" give "42". A formattedId that does not start with the prefix gives
	 * an empty string.
	 */
	private static String getSearchId(String formattedId, ValueWithLabel type) {
		// The type must carry a "type-prefix" property; without it the search fails instead of
		// returning nothing.
		if (!type.hasProperty("type-prefix")) {
			throw new ConnectorException("Could not find prefix for artifact type " + type.logIdentity());
		}
		String prefix = type.getProperty("type-prefix");
		if (!formattedId.regionMatches(true, 0, prefix, 0, prefix.length())) {
			return "";
		}
		return formattedId.substring(prefix.length());
	}
}
