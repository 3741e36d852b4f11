/*
 * Holds the single OSLC AM Resource element of a member entry, bound by field access; getResource
 * returns null when the element is absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerMember {

    @XmlElement(name = "Resource", namespace = ProCloudServerNamespaces.OSLC_AM)
    private @Nullable ProCloudServerResource resource;

    public @Nullable ProCloudServerResource getResource() {
        return resource;
    }

}
