package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class that represents the user identifier and security setting XML elements sent from the server.
 */
public class ProCloudServerValidation {

    @XmlElement(name = "useridentifier", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String userIdentifier;

    @XmlElement(name = "securityenabledmodel", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable Boolean securityEnabledModel;

    /**
     * Null when the element is absent, so it is distinct from false. Callers must handle all three
     * states.
     */
    public @Nullable Boolean requiresAuthentication() {
        return securityEnabledModel;
    }

    /**
     * Returns the raw useridentifier text.
     */
    public @Nullable String getAuthGuid() {
        return userIdentifier;
    }

}
