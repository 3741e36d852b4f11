/*
 * Builds the ReadObject request, sending the session id and a RequirementIdentifier, rather than
 * the full Requirement that ListObjectLinksRequest sends, under aRequirement.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.RequirementIdentifier;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadObject", namespace = "urn:rtmService")
public class ReadObjectRequest extends SdrmSessionRequest {
    @XmlElement(name = "aRequirement", required = true)
    private RequirementIdentifier requirement;

    public ReadObjectRequest(RequirementIdentifier requirement) {
        this.requirement = requirement;
    }

    /**
     * No-argument constructor for JAXB; requirement stays null and, not being nillable, is omitted
     * from the XML.
     */
    public ReadObjectRequest() {
    }
}
