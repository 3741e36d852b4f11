/*
 * Binds the WSDL types section and returns the first schema, in document order, whose
 * targetNamespace equals the requested one.
 */
package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.MessageFormat;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model types in WSDLs
 */
public class RemedyWsdlTypes {
    @XmlElement(name = "schema", namespace = RemedyWsdlNamespaces.NS_XSD)
    @Nullable
    private List<RemedyWsdlSchema> schemas;

    public RemedyWsdlSchema getSchema(String targetNamespace) {
        for (RemedyWsdlSchema schema : Preconditions.checkNotNull(schemas)) {
            if (targetNamespace.equals(schema.getTargetNamespace())) {
                return schema;
            }
        }
        // Reached when no schema matches, including an empty list; with no schema children read
        // the list is null and checkNotNull fails first.
        throw new ConnectorException(MessageFormat.format("Could not find schema with target namespace ''{0}''",
                targetNamespace));
    }
}
