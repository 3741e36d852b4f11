/*
 * Binds a named simpleType whose restriction holds the enumeration options that RemedyWsdl turns
 * into value and label pairs.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

// TODO cleanup nullable
public class RemedyWsdlSimpleType {
    @XmlAttribute(name = "name")
    @Nullable
    private String name;

    // TODO support other facets besides enumerations

    @XmlElement(name = "restriction", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private RemedyWsdlRestriction restriction;

    public String getName() {
        return Preconditions.checkNotNull(name);
    }

    /**
     * Throws NullPointerException when no restriction child was read; a restriction without
     * enumerations yields an empty list.
     */
    public List<RemedyWsdlEnumeration> getEnumerations() {
        return Preconditions.checkNotNull(restriction).getEnumerations();
    }
}
