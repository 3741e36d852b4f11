/*
 * Builds the UnlinkObjects request; all fields and their layout come from
 * UpdateRelationshipRequest, and this class only adds the UnlinkObjects root element.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "UnlinkObjects", namespace = "urn:rtmService")
public class UnlinkObjectsRequest extends UpdateRelationshipRequest {
    /**
     * Passes the parent class and PUID, child class and list of child PUIDs straight through to
     * the shared base constructor.
     */
    public UnlinkObjectsRequest(String parentClassName, String parentPUID, String childClassName,
            StringList childPUIDs) {
        super(parentClassName, parentPUID, childClassName, childPUIDs);
    }

    /**
     * No-argument constructor for JAXB; the inherited fields stay null and marshal as xsi:nil
     * elements.
     */
    public UnlinkObjectsRequest() {
        super();
    }

}
