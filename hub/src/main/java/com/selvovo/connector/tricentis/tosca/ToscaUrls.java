/*
 * Builds relative REST paths for one object in a workspace by filling the {workspace} and
 * {artifactId} placeholders, in that order, with the given values.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.spi.UriUtil;

public class ToscaUrls {

	public static String attachmentsMetadataUrl(String workspace, String artifactId) {
		return UriUtil.replacePathSegments("/{workspace}/object/{artifactId}/association/AttachedFiles", workspace, //$NON-NLS-1$
				artifactId);
	}

	public static String superRequirementUrl(String workspace, String artifactId) {
		return UriUtil.replacePathSegments("/{workspace}/object/{artifactId}/association/SuperRequirement", //$NON-NLS-1$
				workspace, artifactId);
	}

}
