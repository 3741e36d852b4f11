/*
 * Builds the QueryProjects request from user id, password and database; it extends SdrmRequest
 * directly, so it sends no session id and no project name.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "QueryProjects")
public class QueryProjectsRequest extends SdrmRequest {

    @XmlElement(name = "sUserId")
    private String userId;

    @XmlElement(name = "sPassword")
    private String password;

    @XmlElement(name = "sDatabase")
    private String database;

    public QueryProjectsRequest(String userId, String password, String database) {
        this.userId = userId;
        this.password = password;
        this.database = database;
    }

    /**
     * No-argument constructor for JAXB; the null fields are not nillable and so are omitted when
     * marshalled.
     */
    public QueryProjectsRequest() {
    }
}
