/*
 * Converts generic resource properties to and from DOM elements for JAXB. Marshalling builds a
 * standalone element named with the property's namespace prefix plus its name. It either sets the
 * value as the element's text or, for person and stereotype properties, nests it as a name element
 * inside a parent element. Unmarshalling restores only the local name and the value, reading
 * through one nested Person level; the namespace and flags are not recovered. Null input in either
 * direction raises ConnectorException.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.selvovo.artifacts.exceptions.ConnectorException;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProCloudServerResourcePropertyAdapter
        extends XmlAdapter<Element, ProCloudServerResourceProperty> {

    /**
     * Created lazily on first marshal, then reused for every element this adapter instance builds.
     */
    private DocumentBuilder documentBuilder;
    private static final String STEREOTYPENAME = "stereotypename";
    private static final String PERSON = "Person";

    @Override
    public Element marshal(@Nullable ProCloudServerResourceProperty property)
            throws
            DOMException,
            ParserConfigurationException {

        if (property != null) {
            return createElement(property);
        } else {
            throw new ConnectorException("Cannot marshal null property");
        }
    }

    private Element createElement(@NonNull ProCloudServerResourceProperty property) throws ParserConfigurationException {
        Boolean isPerson = property.isPerson();
        Boolean isStereoType = property.isStereotype();

        // The person check precedes the stereotype check, so a property with both flags set is
        // written in the person form.
        if (isPerson != null && isPerson) { // name is in a child node
            return createPersonElement(property);
        } else if (isStereoType != null && isStereoType) { // stereotypename is in a child node
            return createStereotypeElement(property);
        }

        return createNonPersonElement(property);

    }

    private Element createPersonElement(@NonNull ProCloudServerResourceProperty property)
            throws
            DOMException,
            ParserConfigurationException {
        return createNestedElement(property, ProCloudServerNamespaces.PERSON_NAMESPACE, PERSON);
    }

    private Element createStereotypeElement(@NonNull ProCloudServerResourceProperty property)
            throws
            DOMException,
            ParserConfigurationException {
        return createNestedElement(property, ProCloudServerNamespaces.SPARX_OSLC, STEREOTYPENAME);
    }

    /**
     * Example: property "author" in DC_TERMS with value x, marked as a person, becomes
     * dcterms:author containing foaf:Person containing foaf:name with text x. The outer prefix
     * comes from the property's namespace; the inner ones come from the namespace argument.
     */
    private Element createNestedElement(@NonNull ProCloudServerResourceProperty property, String namespace,
            String parentName)
            throws
            ParserConfigurationException {
        // Every element gets its own new Document, so the elements returned are independent of one
        // another.
        Document document = getDocumentBuilder().newDocument();
        Element mainElement = createMainElement(document, property);

        String namespacePrefix = ProCloudServerNamespaces.getPrefix(namespace);

        Element parentElement = document.createElementNS(namespace, namespacePrefix + parentName);
        Element childElement = document.createElementNS(namespace, namespacePrefix + "name");

        childElement.setTextContent(property.getValue());
        parentElement.appendChild(childElement);
        mainElement.appendChild(parentElement);
        return mainElement;
    }

    private Element createNonPersonElement(@NonNull ProCloudServerResourceProperty property)
            throws
            DOMException,
            ParserConfigurationException {
        Document document = getDocumentBuilder().newDocument();
        Element element = createMainElement(document, property);
        element.setTextContent(property.getValue());
        return element;
    }

    private Element createMainElement(Document document, @NonNull ProCloudServerResourceProperty property) {
        // A namespace without a mapped prefix yields the bare property name, for example an
        // OSLC_AM property "title" becomes "title".
        String prefix = ProCloudServerNamespaces.getPrefix(property.getNamespace());
        return document.createElementNS(property.getNamespace(), prefix + property.getPropertyName());
    }

    private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        if (documentBuilder == null) {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        return documentBuilder;

    }

    @Override
    public @Nullable ProCloudServerResourceProperty unmarshal(@Nullable Element element) {

        if (element != null) {
            ProCloudServerResourceProperty property = new ProCloudServerResourceProperty();
            // Only the local name is kept; the element's namespace URI is not copied to the
            // property.
            property.setPropertyName(element.getLocalName());
            property.setValue(getValue(element));
            return property;
        } else {
            throw new ConnectorException("Cannot unmarshal null element");
        }
    }

    private @Nullable String getValue(@NonNull Element element) {
        // Only the first child is examined, so the value must be the first node; an element with
        // no children gives a null value.
        Node firstChild = element.getFirstChild();
        if (firstChild == null) {
            return null;
        }
        // Stereotype markup is not unwrapped here; only a Person child triggers nested reading.
        if (isNestedStringField(firstChild)) {
            return handleNestedStringField(firstChild);
        }
        return firstChild.getNodeValue();
    }

    private String handleNestedStringField(@NonNull Node firstChild) {
        // Walks Person → its first child → that child's first node, for example foaf:Person
        // containing foaf:name with text x gives "x". It returns null if either level is missing.
        if (firstChild.getFirstChild() != null && firstChild.getFirstChild().getFirstChild() != null) {
            return firstChild.getFirstChild().getFirstChild().getNodeValue();
        }
        return null;
    }

    private boolean isNestedStringField(@NonNull Node firstChild) {
        // Compares the local name only, so any prefix or namespace on Person is ignored.
        return PERSON.equals(firstChild.getLocalName());
    }

}
