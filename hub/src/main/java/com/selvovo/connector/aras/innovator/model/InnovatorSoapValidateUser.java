/*
 * Marks a SOAP body to be serialized under the ValidateUser root element.
 */
package com.selvovo.connector.aras.innovator.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ValidateUser")
public class InnovatorSoapValidateUser extends SoapBody {
}
