package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDefList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of the QueryAttributes reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryAttributesResponse", namespace = "urn:rtmService")
public class QueryAttributesResponse extends SoapBody {
    /**
     * Unmarshalling does not enforce required, so a reply without "result" still binds. Check
     * getResult for null before calling getItems.
     */
    @XmlElement(name = "result", required = true)
    private AttributeDefList result;

    /**
     * May be null if "result" is absent from the reply.
     */
    public AttributeDefList getResult() {
        return result;
    }

}
