/*
 * Unmarshals the ReadObject reply, bound to a root element named ReadObjectResult, whose result
 * element maps to one RequirementOut.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadObjectResult", namespace = "urn:rtmService")
public class ReadObjectResponse extends SoapBody {
    @XmlElement(name = "result", required = true)
    private RequirementOut result;

    /**
     * Returns the RequirementOut as JAXB set it, with no copy; null if the result element is
     * absent.
     */
    public RequirementOut getResult() {
        return result;
    }
}
