/*
 * Binds a restriction element and exposes its enumeration facets.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model restrictions in WSDLs
 */
public class RemedyWsdlRestriction {
    @XmlElement(name = "enumeration", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private List<RemedyWsdlEnumeration> enumerations;

    /**
     * Returns an empty immutable list when no enumeration children were read, so callers can loop
     * without a null check.
     */
    public List<RemedyWsdlEnumeration> getEnumerations() {
        return MoreObjects.firstNonNull(enumerations, ImmutableList.<RemedyWsdlEnumeration> of());
    }
}
