/*
 * Empty response body of removeBasicAssociation; only its root element name and namespace are
 * declared.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "removeBasicAssociationResponse", namespace = "http://services")
public class PpmProRemoveBasicAssociationResponse extends SoapBody {
}
