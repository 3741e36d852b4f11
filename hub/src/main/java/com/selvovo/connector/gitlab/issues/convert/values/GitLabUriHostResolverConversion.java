/*
 * Rewrites URIs received from GitLab so they point at the repository's normalized location. Scheme
 * and authority come from the repository, while path, query and fragment are kept from the GitLab
 * URI.
 */
package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabUriHostResolverConversion implements ToEntityValueConverter<URI, URI> {

    @Inject
    private ArtifactRepository repository;

    @Override
    public @Nullable URI toEntityValue(Entity entity, Field<URI> field, URI uriFromGitLab) {
        return resolveLocation(repository.getNormalizedLocation(), uriFromGitLab);
    }

    private URI resolveLocation(URI repositoryLocation, URI uriFromGitLab) {
        try {
            // The multi-argument URI constructor quotes any characters that are illegal in each
            // component, so decoded path and query values from the GitLab URI are encoded again
            // here.
            return new URI(repositoryLocation.getScheme(), repositoryLocation.getAuthority(), uriFromGitLab.getPath(),
                    uriFromGitLab.getQuery(), uriFromGitLab.getFragment());
        } catch (URISyntaxException e) {
            // Any syntax error is rethrown as ConnectorException, so callers get an exception
            // rather than a null URI.
            throw new ConnectorException("Unable to resolve URI", e);
        }
    }

}
