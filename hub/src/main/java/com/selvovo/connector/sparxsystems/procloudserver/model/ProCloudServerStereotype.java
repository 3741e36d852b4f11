/*
 * Wraps one Sparx stereotype element whose stereotypename child carries the name; the resource
 * joins these names into a comma-separated string.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerStereotype {

    @XmlElement(name = "stereotypename", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private ProCloudServerStereotypeName stereotypeName;

    public ProCloudServerStereotypeName getStereotypeName() {
        return stereotypeName;
    }

}
