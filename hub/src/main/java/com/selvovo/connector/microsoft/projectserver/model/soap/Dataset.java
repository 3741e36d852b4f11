/*
 * Builds the dataset element for the Project service: an inline schema element parsed from the
 * ProjectDataSet.xsd resource next to this class, followed by a ProjectDataSet. That
 * ProjectDataSet starts empty and is filled by package code through getProjectDataSet. Each new
 * instance reads and parses the schema file again inside its constructor.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "schema", "projectDataSet" })
@XmlRootElement(name = "dataset", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
class Dataset {
    Dataset() {
        try {
            final DocumentBuilderFactory factory = ProjectServerSoapUtils.getXXEConfiguredDocumentBuilderFactory();
            final DocumentBuilder documentBuilder = factory.newDocumentBuilder();

            // The resource path is relative to this class's package, and try-with-resources closes
            // the stream. If the file is missing, the stream is null, and parse throws
            // IllegalArgumentException, which the catch below does not cover.
            try (final InputStream stream = getClass().getResourceAsStream("ProjectDataSet.xsd")) {
                final Document document = documentBuilder.parse(stream);
                schema = document.getDocumentElement();
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ConnectorException("Could not create Task Payload", e);
        }
    }

    // Returns the live instance, so rows added to it appear in the marshalled payload.
    ProjectDataSet getProjectDataSet() {
        return projectDataSet;
    }

    @XmlElement(name = "ProjectDataSet", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/")
    private final ProjectDataSet projectDataSet = new ProjectDataSet();

    // Lax any-element, so JAXB writes the parsed schema DOM as it is, ahead of ProjectDataSet as
    // propOrder requires.
    @XmlAnyElement(lax = true)
    private Element schema;

}
