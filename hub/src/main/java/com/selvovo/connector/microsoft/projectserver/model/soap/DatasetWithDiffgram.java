/*
 * Builds the same dataset element as Dataset, with an inline schema parsed from the
 * ProjectDataSet.xsd resource in the constructor, but it is followed by a diffgram instead of a
 * bare ProjectDataSet. The two accessors hand out the diffgram's current ProjectDataSet and before
 * section for package code to fill.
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
@XmlType(propOrder = { "schema", "diffgram" })
@XmlRootElement(name = "dataset", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
class DatasetWithDiffgram {
    DatasetWithDiffgram() {
        try {
            final DocumentBuilderFactory factory = ProjectServerSoapUtils.getXXEConfiguredDocumentBuilderFactory();
            final DocumentBuilder documentBuilder = factory.newDocumentBuilder();

            // The path is relative to this class's package. A missing file gives a null stream,
            // and parse then throws IllegalArgumentException, which the catch below does not wrap.
            try (final InputStream stream = getClass().getResourceAsStream("ProjectDataSet.xsd")) {
                final Document document = documentBuilder.parse(stream);
                schema = document.getDocumentElement();
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ConnectorException("Could not create Task Payload", e);
        }
    }

    // Delegates to the diffgram field, so rows added through the result end up inside the
    // marshalled diffgram.
    ProjectDataSet getProjectDataSet() {
        return diffgram.getProjectDataSet();
    }

    // Delegates to the diffgram field and returns the section that holds prior values, such as
    // TaskCustomFields rows.
    Before getBefore() {
        return diffgram.getBefore();
    }

    @XmlElement(name = "diffgram", namespace = "urn:schemas-microsoft-com:xml-diffgram-v1")
    private final Diffgram diffgram = new Diffgram();

    // Lax any-element that writes the parsed schema DOM ahead of the diffgram.
    @XmlAnyElement(lax = true)
    private Element schema;

}
