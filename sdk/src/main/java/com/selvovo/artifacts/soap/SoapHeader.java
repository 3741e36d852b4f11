package com.selvovo.artifacts.soap;

/**
 * A JAXB-bound object ({@code @XmlRootElement}) sent as an entry of the SOAP Header.
 */
public interface SoapHeader {
}
