/*
 * Binds one XML Schema block of the WSDL and looks up its complexType, simpleType and element
 * declarations by exact name. Each lookup walks its list in document order and returns the first
 * match, so a duplicate name resolves to the earlier entry. An unmatched name raises
 * ConnectorException, while a list with no children read stays null and makes checkNotNull throw
 * NullPointerException instead.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.MessageFormat;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyWsdlSchema {
    @XmlAttribute(name = "targetNamespace")
    @Nullable
    private String targetNamespace;

    @XmlElement(name = "complexType", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private List<RemedyWsdlComplexType> complexTypes;

    @XmlElement(name = "simpleType", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private List<RemedyWsdlSimpleType> simpleTypes;

    @XmlElement(name = "element", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private List<RemedyWsdlElement> elements;

    /**
     * May be null; RemedyWsdlTypes calls equals on the requested namespace, so a schema lacking
     * this attribute is skipped rather than failing.
     */
    @Nullable
    public String getTargetNamespace() {
        return targetNamespace;
    }

    public RemedyWsdlComplexType getComplexType(String name) {
        for (RemedyWsdlComplexType complexType : Preconditions.checkNotNull(complexTypes)) {
            if (complexType.getName().equals(name)) {
                return complexType;
            }
        }
        // MessageFormat turns the doubled quotes into one, so a missing Foo reads: Could not find
        // complexType with name 'Foo'.
        throw new ConnectorException(MessageFormat.format("Could not find complexType with name ''{0}''", name));
    }

    public RemedyWsdlSimpleType getSimpleType(String name) {
        for (RemedyWsdlSimpleType simpleType : Preconditions.checkNotNull(simpleTypes)) {
            if (simpleType.getName().equals(name)) {
                return simpleType;
            }
        }
        throw new ConnectorException(MessageFormat.format("Could not find simpleType with name ''{0}''", name));
    }

    public RemedyWsdlElement getElement(String name) {
        for (RemedyWsdlElement element : Preconditions.checkNotNull(elements)) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        throw new ConnectorException(MessageFormat.format("Could not find element with name ''{0}''", name));
    }

}
