/*
 * Binds the link-to-field reader to the FORMATTED_ID standard field, read as a String.
 * Transforming an ArtifactLink yields its target artifact's formatted ID, fetched through the
 * injected provider when the handle lacks it.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactLinkToFormattedIdStringValueTransformation extends
		AbstractArtifactLinkToEntityFieldValueTransformation<String> {

	@Inject
	public ArtifactLinkToFormattedIdStringValueTransformation(Provider<ArtifactProvider> artifactProvider) {
		super("artifact-link-to-formatted-id-string", "Relationship to Formatted ID", String.class,
				StandardFields.FORMATTED_ID, artifactProvider);
	}
}
