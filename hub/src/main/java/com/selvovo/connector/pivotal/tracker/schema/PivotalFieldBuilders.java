/*
 * Returns artifact-link field builders preset to the BEFORE or AFTER template with volatile
 * volatility; callers add further settings and call create() themselves, since neither method
 * does.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

public class PivotalFieldBuilders {
	public static ArtifactLinkFieldBuilder before() {
		return Fields.newArtifactLinkField().mapsTo(PivotalFieldTemplates.BEFORE).volatility(Volatility.VOLATILE);
	}

	public static ArtifactLinkFieldBuilder after() {
		return Fields.newArtifactLinkField().mapsTo(PivotalFieldTemplates.AFTER).volatility(Volatility.VOLATILE);
	}
}
