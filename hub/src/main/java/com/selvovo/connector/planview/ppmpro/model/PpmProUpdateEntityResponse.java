/*
 * Response body of updateEntity. It declares no fields, so only the root element name and
 * namespace matter.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updateEntityResponse", namespace = "http://services")
public class PpmProUpdateEntityResponse extends SoapBody {

	// No content
	
}
