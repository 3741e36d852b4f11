package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.net.URI;

/**
 * Creates the location of an artifact from the repository location, the location path of its type and its ID:
 * location/locationPath=id. Unknown types get the repository location.
 */
public class JiraAlignArtifactLocationBuilder {

	private JiraAlignArtifactLocationBuilder() {
	}

	public static String buildLocation(URI repositoryLocation, ValueWithLabel type, String id) {
		// For a known type the result is, for example, location/path=42; other types get the
		// repository location alone.
		JiraAlignTypes alignType = JiraAlignTypes.fromValueWithLabel(type);
		if (alignType != null) {
			return UriUtil.replaceUriVariables("{location:unencoded}/{locationPath:unencoded}={id}",
					repositoryLocation, alignType.getLocationPath(), id);
		}
		return repositoryLocation.toString();
	}
}
