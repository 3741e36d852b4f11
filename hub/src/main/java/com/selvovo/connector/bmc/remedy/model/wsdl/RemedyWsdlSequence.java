/*
 * Binds a sequence element, the ordered child element declarations of a complexType.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model sequences in WSDLs
 */
public class RemedyWsdlSequence {
    @XmlElement(name = "element", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private List<RemedyWsdlElement> elements;

    /**
     * Yields an empty immutable list when no element children were read, so an empty sequence
     * gives no fields rather than null.
     */
    public List<RemedyWsdlElement> getElements() {
        return MoreObjects.firstNonNull(elements, ImmutableList.<RemedyWsdlElement> of());
    }
}
