/*
 * Holds the dc terms publisher element of a service provider document, bound by field access;
 * getDcTermsPublisher returns null when the element is absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerServiceProvider {

    @XmlElement(name = "publisher", namespace = ProCloudServerNamespaces.DC_TERMS)
    private @Nullable ProCloudServerDcTermsPublisher dcTermsPublisher;

    public @Nullable ProCloudServerDcTermsPublisher getDcTermsPublisher() {
        return dcTermsPublisher;
    }

}
