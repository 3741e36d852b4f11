package com.selvovo.artifacts.soap;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the JAXB-bound objects sent and received as the content of a SOAP Body (each subclass is an
 * {@code @XmlRootElement}).
 */
@XmlTransient
public class SoapBody {
}
