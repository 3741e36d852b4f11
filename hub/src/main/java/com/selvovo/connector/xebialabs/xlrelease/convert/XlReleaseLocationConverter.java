/*
 * Turns a release identifier string into a browser URL for that release, rooted at the connected
 * repository's normalized location.
 */
package com.selvovo.connector.xebialabs.xlrelease.convert;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseLocationConverter implements ToEntityValueConverter<String, URI> {

    /**
     * Injected repository whose normalized location becomes the URL prefix.
     */
    @Inject
    private ArtifactRepository repository;

    @Override
    public @Nullable URI toEntityValue(Entity entity, Field<URI> targetField, String value) {
        URI repositoryLocation = repository.getNormalizedLocation();

        return formatLocation(value, repositoryLocation);
    }

    /**
     * Drops the first matching applications prefix from the id, replaces every remaining slash
     * with a dash and places the result after "/#/releases/". Example:
     * "Applications/Folder1/Release2" under location L becomes "L/#/releases/Folder1-Release2".
     */
    static URI formatLocation(String value, URI repositoryLocation) {
        return URI.create(MessageFormat.format("{0}/#/releases/{1}", repositoryLocation, convertValue(value)));
    }

    private static String convertValue(String value) {
        return value.replaceFirst("[a,A]pplications/", "").replaceAll("/", "-");
    }
}
