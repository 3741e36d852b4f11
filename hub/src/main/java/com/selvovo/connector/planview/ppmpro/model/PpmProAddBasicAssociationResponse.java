/*
 * Empty body bound to addBasicAssociationResponse; it maps no child content from the reply.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "addBasicAssociationResponse", namespace = "http://services")
public class PpmProAddBasicAssociationResponse extends SoapBody {
}
