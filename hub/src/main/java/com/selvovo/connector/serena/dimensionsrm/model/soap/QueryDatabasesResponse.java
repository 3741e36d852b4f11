/*
 * Unmarshals the QueryDatabasesResponse body, gathering each item string inside the result wrapper
 * into a list.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmService", name = "QueryDatabasesResponse")
public class QueryDatabasesResponse extends SoapBody {

    @XmlElementWrapper(name = "result")
    @XmlElement(name = "item")
    private List<String> databases;

    /**
     * Returns the raw JAXB list; null if the result wrapper was absent.
     */
    public List<String> getDatabases() {
        return databases;
    }
}
