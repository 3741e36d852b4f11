/*
 * Holds the name child of a stereotypename element; since the annotation gives no name, JAXB uses
 * the field name.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerStereotypeName {

    @XmlElement(namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private String name;

    public String getName() {
        return name;
    }
}
