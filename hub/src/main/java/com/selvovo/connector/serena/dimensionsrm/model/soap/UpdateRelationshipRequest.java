/*
 * Shared body for relationship requests: session id, parent class name and PUID, child class name
 * and child PUID list, in that order.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Carries no XmlRootElement, so each subclass such as UnlinkObjectsRequest must declare its own
 * root element name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateRelationshipRequest extends SdrmSessionRequest {
    /**
     * All four fields are required and nillable, so a null value is still written, as xsi:nil, and
     * never dropped from the XML.
     */
    @XmlElement(name = "sParentClassName", required = true, nillable = true)
    private String parentClassName;

    @XmlElement(name = "sParentPUID", required = true, nillable = true)
    private String parentPUID;

    @XmlElement(name = "sChildClassName", required = true, nillable = true)
    private String childClassName;

    @XmlElement(name = "aChildPUIDs", required = true, nillable = true)
    private StringList childPUIDs;

    /**
     * Protected so only subclasses can build it; no value is checked, so nulls pass through and
     * are marshalled as xsi:nil elements.
     */
    protected UpdateRelationshipRequest(String parentClassName, String parentPUID, String childClassName,
            StringList childPUIDs) {
        super();
        this.parentClassName = parentClassName;
        this.parentPUID = parentPUID;
        this.childClassName = childClassName;
        this.childPUIDs = childPUIDs;
    }

    /**
     * For JAXB through subclass no-argument constructors; all four relationship fields start null.
     */
    protected UpdateRelationshipRequest() {
        super();
    }

}
