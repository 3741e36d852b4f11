/*
 * Unmarshals the Login reply, bound to a root element named LoginResult, and exposes the sessionId
 * string it contains.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(namespace = "urn:rtmService", name = "LoginResult")
public class LoginResponse extends SoapBody {
    @XmlElement(name = "sessionId")
    String sessionId;

    /**
     * Null when the reply has no sessionId element.
     */
    public @Nullable String getSessionId() {
        return sessionId;
    }
}
