/*
 * Builds the ReplaceObject request, sending the session id and a Requirement under anObject,
 * supplied through a setter instead of a constructor.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.Requirement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReplaceObject", namespace = "urn:rtmService")
public class ReplaceObjectRequest extends SdrmSessionRequest {

    @XmlElement(name = "anObject", required = true)
    private Requirement object;

    /**
     * Until this is called object is null, and since the element is not nillable it is then left
     * out of the request entirely.
     */
    public void setObject(Requirement object) {
        this.object = object;
    }
}
