/*
 * Builds an artifact link whose target is a fresh handle carrying only the given id as its ID
 * attribute; the helper is shared by converters in this package, and the class cannot be
 * instantiated.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.jama.schema.JamaFields;

public class ArtifactLinkConverterCreator {

    static ArtifactLink createArtifactLink(ArtifactLinkBuilder artifactLinkBuilder,
            ArtifactHandleBuilder handleBuilder, Long id) {

        return artifactLinkBuilder
                .target(handleBuilder.newEmptyBuilder().setAttribute(JamaFields.ID, id).create()).create();
    }

    private ArtifactLinkConverterCreator() {
        // hide constructor
    }
}
