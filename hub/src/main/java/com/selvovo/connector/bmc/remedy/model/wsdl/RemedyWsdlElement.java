/*
 * Binds an XML Schema element declaration: name and type must be present when read, while
 * minOccurs may be absent and comes back as null.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlAttribute;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model elements in WSDLs
 */
public class RemedyWsdlElement {
    @XmlAttribute(name = "name")
    @Nullable
    private String name;

    /**
     * RemedyWsdl splits this on ':' and expects exactly two parts, such as p:Name.
     */
    @XmlAttribute(name = "type")
    @Nullable
    private String type;

    @XmlAttribute(name = "minOccurs")
    @Nullable
    private Integer minOccurs;

    public String getName() {
        return Preconditions.checkNotNull(name);
    }

    public String getType() {
        return Preconditions.checkNotNull(type);
    }

    @Nullable
    public Integer getMinOccurs() {
        return minOccurs;
    }
}
