/*
 * Holds one enumeration facet value; getValue throws NullPointerException when the value attribute
 * was missing.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlAttribute;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyWsdlEnumeration {
    @XmlAttribute(name = "value")
    @Nullable
    private String value;

    public String getValue() {
        return Preconditions.checkNotNull(value);
    }
}
