/*
 * Builds the ListObjectLinks request, sending the session id together with a full Requirement
 * object under the aRequirement element.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.Requirement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ListObjectLinks", namespace = "urn:rtmService")
public class ListObjectLinksRequest extends SdrmSessionRequest {

    @XmlElement(name = "aRequirement", required = true)
    private Requirement requirement;

    public ListObjectLinksRequest(Requirement requirement) {
        this.requirement = requirement;
    }

    /**
     * JAXB needs this no-argument constructor; it leaves requirement null, and because the element
     * is not nillable it is simply left out when marshalled.
     */
    public ListObjectLinksRequest() {
    }
}
