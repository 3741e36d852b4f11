/*
 * Builds an absolute URI for an item by joining the repository location to the identifier string
 * codeBeamer returns, and picks the layout by which API the repository supports. The version check
 * runs on every call through the injected state provider, so one converter instance serves both
 * APIs. A malformed result is logged as a warning and returned as null instead of throwing.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.intland.codebeamer.CodeBeamerApiSupport;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerLocationConverter implements ToEntityValueConverter<String, URI> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerLocationConverter.class);

    @Inject
    private ArtifactRepository repository;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    @Nullable
    public URI toEntityValue(Entity source, Field<URI> fieldDesc, String value) {
        // V3 values get the issue path inserted before them, while V1 values are appended to the
        // root unchanged.
        if (CodeBeamerApiSupport.isV3Supported(repositoryStateProvider)) {
            return toV3EntityValue(value);
        } else {
            return toV1EntityValue(value);
        }
    }

    @Nullable
    private URI toV3EntityValue(String value) {
        try {
            String root = repository.getNormalizedLocation().toASCIIString();
            // For a root R and the value 42 the result is R/issue/42; input the URI constructor
            // rejects, such as text with spaces, ends in the URISyntaxException branch.
            return new URI(root + "/issue/" + value);
        } catch (URISyntaxException e) {
            LOGGER.warn("Failed to convert location", e);
            return null;
        }
    }

    @Nullable
    private URI toV1EntityValue(String value) {
        try {
            // No separator is added, so the value must bring its own leading slash to form a path
            // below the root; URI.create reports syntax errors as IllegalArgumentException, which
            // is why this branch catches a different exception.
            return URI.create(repository.getNormalizedLocation().toASCIIString() + value);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Failed to convert location", e);
            return null;
        }
    }

}
