/*
 * Builds the Login request from user id, password, project name and database; it extends
 * SdrmRequest, not SdrmSessionRequest, so no sessionId element is sent.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "Login")
public class LoginRequest extends SdrmRequest {
    /**
     * These package-private fields have no getters; JAXB reads them through their annotations when
     * marshalling the request.
     */
    @XmlElement(name = "sUserId")
    String userName;

    @XmlElement(name = "sPassword")
    String password;

    @XmlElement(name = "sProjectName")
    String projectName;

    @XmlElement(name = "sDatabase")
    String database;

    public LoginRequest(String userName, String password, String projectName, String database) {
        this.userName = userName;
        this.password = password;
        this.projectName = projectName;
        this.database = database;
    }

    /**
     * No-argument constructor for JAXB; every field stays null and, not being nillable, is omitted
     * from the XML.
     */
    public LoginRequest() {
    }
}
