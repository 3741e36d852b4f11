/*
 * Marks the QueryDatabases request, an SdrmRequest with no session id and no parameters.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "QueryDatabases")
public class QueryDatabasesRequest extends SdrmRequest {
}
