/*
 * Converts web links both ways between the artifact model's WebLink and Jama's JamaWebLink. Toward
 * Jama, only the URL and description are copied. Toward the model, the URL is trimmed, and a
 * relative one (without "://") is joined to the repository location with its spaces encoded. The
 * result must parse as a java.net.URI, or the link is dropped as null. Links that pass are built
 * through the injected WebLinkBuilder.
 */
package com.selvovo.connector.jama.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.jama.model.rest.JamaWebLink;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;
import com.selvovo.connector.jama.schema.rest.JamaWebLinkCreationSchema;
import com.selvovo.connector.jama.schema.rest.JamaWebLinkSchema;

import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JamaWebLinksConverter implements ToModelValueConverter<WebLink, JamaWebLink>,
        ToEntityValueConverter<JamaWebLink, WebLink> {

    private static final Logger LOG = LoggerFactory.getLogger(JamaWebLinksConverter.class);

    @Inject
    private Conversions conversions;

    @Inject
    private WebLinkBuilder webLinkBuilder;

    @Inject
    protected RepositoryStateProvider repositoryStateProvider;

    @Override
    public @Nullable JamaWebLink toModelValue(Entity source, Field<WebLink> field, WebLink value) {
        ToModelValueConversion conversion = conversions.forEntity(value);

        // The WebLink's id is never read, so the JamaWebLink carries only the URL and description.
        String url = conversion.convertValueOf(JamaWebLinkCreationSchema.URL).to(String.class);
        String description = conversion.convertValueOf(JamaWebLinkCreationSchema.DESCRIPTION).to(String.class);

        return new JamaWebLink(url, description);
    }

    @Override
    public @Nullable WebLink toEntityValue(Entity source, Field<WebLink> field, JamaWebLink value) {
        String location = getLocationPostProcessed(value);
        if (isValidLocation(location)) {
            return convert(value, location);
        } else {
            // An invalid link yields null rather than an exception, and the raw URL is logged only
            // at trace level.
            LOG.trace("Invalid link found and ignored: {}", value.getUrl());
            return null;
        }
    }

    private String getLocationPostProcessed(JamaWebLink value) {
        // A null URL becomes empty; the empty string lacks "://", so it is turned into the
        // repository location followed by a slash.
        String location = Strings.nullToEmpty(value.getUrl());
        String trimmedLocation = location.trim();
        if (needsLocationPrefix(trimmedLocation)) {
            return prefixLocationWithRepositoryLocation(trimmedLocation);
        }
        return trimmedLocation;
    }

    /**
     * This checks for the semantic of a URL without violating the rules of a Java URL/URI, which forbid whitespace.
     * 
     * @param linkUrl
     *            a location string which is either a relative or an absolute URL.
     */
    private boolean needsLocationPrefix(@Nullable String linkUrl) {
        return linkUrl != null && !linkUrl.contains("://");
    }

    private String prefixLocationWithRepositoryLocation(String location) {
        // Only spaces are encoded, so "a b.pdf" becomes "<repository location>/a%20b.pdf". A tab,
        // or an absolute URL containing a space, stays unencoded and then fails isValidLocation.
        String whitespaceEncodedLocation = location.replaceAll(" ", "%20");
        return MessageFormat.format("{0}/{1}", getRepositoryLocation(), whitespaceEncodedLocation);
    }

    private String getRepositoryLocation() {
        // Read from the repository state on each call rather than cached in this converter.
        return repositoryStateProvider.get().get(JamaRetrieveRepositoryStateOperation.REPOSITORY_LOCATION);
    }

    private boolean isValidLocation(String url) {
        try {
            // URI.create checks syntax only and accepts relative and absolute URIs alike. It
            // throws IllegalArgumentException on errors such as an unencoded space.
            URI.create(url);
            return true;
        } catch (@SuppressWarnings("unused") IllegalArgumentException e) {
            return false;
        }
    }

    private WebLink convert(JamaWebLink value, String processedLocation) {
        // The same injected builder serves every link: the fields are applied first, and create()
        // then produces the WebLink.
        ToEntityValueConversion webLinkConversion = conversions.forEntity(webLinkBuilder);

        webLinkConversion.convert(value.getId()).applyTo(JamaWebLinkSchema.ID);
        // The processed location is stored here, not value.getUrl().
        webLinkConversion.convert(processedLocation).applyTo(JamaWebLinkCreationSchema.URL);
        webLinkConversion.convert(value.getDescription()).applyTo(JamaWebLinkCreationSchema.DESCRIPTION);

        return webLinkBuilder.create();
    }
}
