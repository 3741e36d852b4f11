/*
 * Binds an XML Schema complexType with its name attribute and child sequence, so RemedyWsdlSchema
 * can find it by name and RemedyWsdl can list the elements a method takes.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model complex type definitions in WSDLs
 */
public class RemedyWsdlComplexType {

    @XmlAttribute(name = "name")
    @Nullable
    private String name;

    @XmlElement(name = "sequence", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private RemedyWsdlSequence sequence;

    public String getName() {
        return Preconditions.checkNotNull(name);
    }

    /**
     * Throws NullPointerException when the complexType had no sequence child.
     */
    public List<RemedyWsdlElement> getElements() {
        return Preconditions.checkNotNull(sequence).getElements();
    }

}
