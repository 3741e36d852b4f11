package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.net.URI;

/**
 * Builds the location of an Innovator (Aras) artifact within the corresponding Innovator Server instance. The format of
 * the location: http[s]://&lt;server address&gt;[:&lt;server port&gt;]/&lt;database id&gt;/?StartItem=&lt;type&gt;:
 * &lt;id&gt;
 */
public class InnovatorArtifactLocationBuilder {

    /**
     * Build the URL string for an Innovator Server object.
     * 
     * @param location
     *            The base URI of Innovator Server instance (https://[host]:[port]/[dbid]/.)
     * @param type
     *            The object type
     * @param id
     *            Object id
     * @return generated URL
     * @throws ConnectorException
     *             if the path of the location cannot be parsed.
     */
    public static String buildLocation(URI location, String type, String id) {
        // A path such as "/InnovatorServer/" splits into ["", "InnovatorServer"], so the database
        // id is parts[1]; an empty or root-only path gives fewer than two parts.
        final String[] parts = location.getPath().split("/");
        if (parts.length < 2) {
            throw new ConnectorException("Could not parse repository location");
        }
        String port = "";
        // URI.getPort() returns -1 when the URI has no explicit port, in which case the port
        // segment is left out of the URL.
        if (location.getPort() != -1) {
            port = ":" + location.getPort();
        }
        // Only spaces in the type are percent-encoded, so "Life Cycle" becomes "Life%20Cycle"; the
        // id is appended as given.
        return location.getScheme() + "://" + location.getHost() + port + "/" + parts[1] + "/?StartItem="
                + type.replace(" ", "%20") + ":" + id;
    }

    private InnovatorArtifactLocationBuilder() {
        // Empty
    }

}
