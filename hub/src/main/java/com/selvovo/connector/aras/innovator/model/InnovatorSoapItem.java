/*
 * Root Item element for a SOAP body; the only constructor sets the quantity attribute, so it is
 * always written as "1".
 */
package com.selvovo.connector.aras.innovator.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Item")
public class InnovatorSoapItem extends SoapBody {

    @XmlAttribute(name = "quantity")
    @Nullable
    private final String quantity;

    public InnovatorSoapItem() {
        quantity = "1";
    }
}
