/*
 * Carries the Sparx publisher details reported by the server, each bound by field access as raw
 * text. The getters turn an absent element into an empty string, so callers never see null. They
 * also cannot tell a missing element from one present with empty content.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerOslcPublisher {

    @XmlElement(name = "version", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String oslcVersion;

    /**
     * Flag-like values are kept as strings rather than booleans, so callers compare text.
     */
    @XmlElement(name = "readonlyconnection", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String readOnlyConnection;

    @XmlElement(name = "securityenabledmodel", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String securityEnabled;

    @XmlElement(name = "modelrepository", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String model;

    @XmlElement(name = "prolicense", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String serverEdition;

    /**
     * The expiry is stored unparsed; any date interpretation is left to the caller.
     */
    @XmlElement(name = "prolicenseexpiry", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable String expiryDate;

    /**
     * Each getter follows the same rule: null becomes "", for example a server that omits version
     * yields "".
     */
    public String getOslcVersion() {
        return Optional.ofNullable(oslcVersion).orElse("");
    }

    public String getReadOnlyConnection() {
        return Optional.ofNullable(readOnlyConnection).orElse("");
    }

    public String getSecurityEnabled() {
        return Optional.ofNullable(securityEnabled).orElse("");
    }

    public String getModel() {
        return Optional.ofNullable(model).orElse("");
    }

    public String getServerEdition() {
        return Optional.ofNullable(serverEdition).orElse("");
    }

    public String getExpiryDate() {
        return Optional.ofNullable(expiryDate).orElse("");
    }
}
