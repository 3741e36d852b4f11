/*
 * Wraps one OSLC core Property element of a resource shape; getFieldDetails returns null when that
 * element is absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerOslcProperty {

    @XmlElement(name = "Property", namespace = ProCloudServerNamespaces.OSLC_CORE)
    private @Nullable ProCloudServerFieldAttributes fieldDetails;

    public @Nullable ProCloudServerFieldAttributes getFieldDetails() {
        return fieldDetails;
    }
}
