/*
 * Holds the namespace URIs used by the JAXB annotations throughout this model. It also maps a few
 * of them to the element-name prefixes that the property adapter uses when it builds DOM elements
 * by hand.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import org.eclipse.jdt.annotation.NonNull;

public final class ProCloudServerNamespaces {

    public static final String SPARX_OSLC = "http://www.sparxsystems.com.au/oslc_am#";
    public static final String OSLC_AM = "http://open-services.net/ns/am#";
    public static final String OSLC_CORE = "http://open-services.net/ns/core#";
    public static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    public static final String DC_TERMS = "http://purl.org/dc/terms/";
    public static final String PERSON_NAMESPACE = "http://xmlns.com/foaf/0.1/";

    private ProCloudServerNamespaces() {
    }

    /**
     * Only the Sparx, dc terms and person namespaces get a prefix; any other URI, including RDF
     * and the OSLC ones, yields an empty string and so an unprefixed name. A null argument makes
     * the string switch throw NullPointerException.
     */
    public static @NonNull String getPrefix(String namespace) {
        String prefix;
        switch (namespace) {
        case ProCloudServerNamespaces.SPARX_OSLC:
            prefix = "ss:";
            break;
        case ProCloudServerNamespaces.DC_TERMS:
            prefix = "dcterms:";
            break;
        case ProCloudServerNamespaces.PERSON_NAMESPACE:
            prefix = "foaf:";
            break;
        default:
            prefix = "";

        }
        return prefix;
    }

    public static @NonNull String getNamespaceFromPropertyDefinition(String namespace) {
        if (namespace == null) {
            return "";
        } else if (namespace.contains(ProCloudServerNamespaces.SPARX_OSLC)) {
            return ProCloudServerNamespaces.SPARX_OSLC;
        } else if (namespace.contains(ProCloudServerNamespaces.DC_TERMS)) {
            return ProCloudServerNamespaces.DC_TERMS;
        }
        return "";
    }
}
