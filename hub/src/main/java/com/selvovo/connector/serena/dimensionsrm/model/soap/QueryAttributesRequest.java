/*
 * Builds the QueryAttributes request, sending the session id and a class name that is set after
 * construction.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryAttributes", namespace = "urn:rtmService")
public class QueryAttributesRequest extends SdrmSessionRequest {

    @XmlElement(name = "sClassName", required = true, nillable = true)
    private String className;

    /**
     * Until this is called className is null, and since the element is required and nillable it is
     * still written, as xsi:nil.
     */
    public void setClassName(String className) {
        this.className = className;
    }

}
