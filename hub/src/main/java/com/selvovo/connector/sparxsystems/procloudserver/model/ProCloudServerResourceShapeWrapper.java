/*
 * Binds an RDF root whose ResourceShape element wraps repeated OSLC core property elements,
 * yielding the list of field definitions in the shape.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerResourceShapeWrapper {

    /**
     * Because of the wrapper annotation, the list is built only when a ResourceShape element is
     * present, and it stays null otherwise.
     */
    @XmlElementWrapper(name = "ResourceShape", namespace = ProCloudServerNamespaces.OSLC_CORE)
    @XmlElement(name = "property", namespace = ProCloudServerNamespaces.OSLC_CORE)
    private @Nullable List<ProCloudServerOslcProperty> properties;

    /**
     * Never null: an absent shape gives an immutable empty list, while a present one returns the
     * unmarshalled list itself, unwrapped.
     */
    public @NonNull List<ProCloudServerOslcProperty> getResourceShape() {
        return properties == null ? Collections.emptyList() : Preconditions.checkNotNull(properties);
    }

}
