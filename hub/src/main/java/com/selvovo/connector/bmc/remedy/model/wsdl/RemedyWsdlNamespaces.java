package com.selvovo.connector.bmc.remedy.model.wsdl;

/**
 * Common constants for working with xml schema/wsdl
 */
public class RemedyWsdlNamespaces {
    /**
     * Elements bind only when their namespace matches these URIs exactly.
     */
    static final String NS_WSDL = "http://schemas.xmlsoap.org/wsdl/";
    static final String NS_XSD = "http://www.w3.org/2001/XMLSchema";

    private RemedyWsdlNamespaces() {
    }

}
