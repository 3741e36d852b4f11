/*
 * Turns an artifact link into a URI by configuring the shared artifact-link-to-entity-field base
 * with the URI type, the LOCATION standard field and a lazily resolved ArtifactProvider.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactLinkToUriValueTransformation extends AbstractArtifactLinkToEntityFieldValueTransformation<URI> {
	@Inject
	ArtifactLinkToUriValueTransformation(Provider<ArtifactProvider> artifactProvider) {
		super("artifact-link-to-url", //$NON-NLS-1$
				"Relationship to URL", //$NON-NLS-1$
				URI.class, StandardFields.LOCATION, artifactProvider);
	}
}
