/*
 * Unmarshals the ReplaceObject reply, bound to a root element named ReplaceObjectResult, whose
 * result element maps to one RequirementOut.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReplaceObjectResult", namespace = "urn:rtmService")
public class ReplaceObjectResponse extends SoapBody {
    @XmlElement(name = "result", required = true)
    private RequirementOut result;

    /**
     * Marked nullable even though the element is declared required, because JAXB leaves the field
     * null when the reply omits it.
     */
    public @Nullable RequirementOut getResult() {
        return result;
    }
}
